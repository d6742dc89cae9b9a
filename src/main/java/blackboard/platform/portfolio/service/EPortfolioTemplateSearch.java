package blackboard.platform.portfolio.service;

import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.DeploymentUrlManagerFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class represents search criteria for two types of searches:
 * 
 * 1) Context search queries should be used when searching for templates from the perspective of a context.
 * 
 * 2) Discovery queries should be used when looking for templates from the perspective of a user. Unless the user has
 * the system view entitlement, a user can view any top-level template that is public or that belongs to a work
 * context the user is a member of.
 * 
 * Filters are available on both types of searches.
 */
public class EPortfolioTemplateSearch
{
  /**
   * Table alias for the template table. Criteria builders, the registered map and the hand-written
   * SQL join conditions all assume "t", so changing it here means changing the SQL strings too.
   */
  private static final String TEMPLATE_ALIAS = "t";

  // The SELECT query
  private UnmarshallSelectQuery _query;

  /**
   * private constructor to force the use of a factory method
   */
  private EPortfolioTemplateSearch()
  {
    // nothing to do
  }

  /**
   * Factory method for generating a new instance that searches for templates from within a context.
   *
   * @param contextId the context id
   * @param contextTitle the context title
   * @param contextType the context type
   * @param workContextId the current work context id
   * @param userId The user id
   * @param hierarchyType the hierarchy type to search
   * @return a new instance
   */
  public final static EPortfolioTemplateSearch newContextInstance(final Id contextId, final String contextTitle,
      final ContextDiscoveryQuery.ContextType contextType, final Id workContextId, final Id userId,
      final ContextDiscoveryQuery.HierarchyType hierarchyType)
  {
    EPortfolioTemplateSearch epts = new EPortfolioTemplateSearch();
    epts._query = new ContextSearchQuery(contextId, contextTitle, contextType, workContextId, userId, hierarchyType);
    return epts;
  }

  /**
   * Factory method for generating a new instance that searches for templates for a given user.
   * 
   * @param userId the user id
   * @return a new instance
   */
  public final static EPortfolioTemplateSearch newDiscoveryInstance(final Id userId)
  {
    EPortfolioTemplateSearch epts = new EPortfolioTemplateSearch();
    epts._query = new DiscoverySearchQuery(userId);
    return epts;
  }

  /**
   * Gets the query attribute of the EPortfolioTemplateSearch object
   * 
   * @return The query value
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Add search criteria to the query.
   *
   * @param field the field to be searched
   * @param operator the search operator
   * @param value the value to be searched
   */
  public void addCriteria(final SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // Criteria are built against the template alias, so search fields must be columns of the
    // template table.
    SearchUtil.addCriteria(c, c.createBuilder(TEMPLATE_ALIAS), field.getSearchFieldDefinition(), operator, value);
  }

  public enum SearchField
  {
    NAME(new SearchUtil.SearchFieldDefinition("name", SearchUtil.SearchFieldDefinition.DataType.STRING)),

    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  /**
   * see {@link EPortfolioTemplateSearch#newContextInstance(Id, String, ContextDiscoveryQuery.ContextType, Id, Id, ContextDiscoveryQuery.HierarchyType)}
   */
  private final static class ContextSearchQuery extends ContextQuery
  {
    private ContextSearchQuery(final Id contextId, final String contextTitle,
        final ContextDiscoveryQuery.ContextType contextType, final Id workContextId, final Id userId,
        final ContextDiscoveryQuery.HierarchyType hierarchyType)
    {
      // The system-view flag is read once, when the query is built; a later change to the user's
      // entitlements does not affect this instance.
      super(contextId, contextTitle, contextType, workContextId, userId, TEMPLATE_ALIAS,
          EPortfolioTemplateDbMap.LIST_MAP, EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled(),
          hierarchyType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is created from the first row's result set metadata and then reused for
      // every later row.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EPortfolioTemplateView eptView = new EPortfolioTemplateView();
      eptView.setTemplate((EPortfolioTemplate)_um.unmarshall());
      // Only context searches select deployment_count; discovery rows leave it unset.
      eptView.setDeploymentCount(rst.getInt("deployment_count"));

      ContextDiscoveryQuery.ContextInformation ci = this.getContextInformation(rst);
      processContextInfo(ci, _workContextId, eptView);

      addResult(eptView);
    }
  }

  /**
   * Fills the view's owner, context and URL fields from the row. A null currentContextId, as
   * discovery searches pass, skips the proxy and hierarchy flags entirely.
   */
  private static void processContextInfo(ContextDiscoveryQuery.ContextInformation ci, Id currentContextId,
      EPortfolioTemplateView eptView) throws PersistenceException
  {
    eptView.setOwnerId(ci.getPk1());
    eptView.setWorkContextTitle(ci.getTitle());
    eptView.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, ci.getWorkCtxPk1()));

    String reportsUrl;
    String reportsNavItem;

    // Each context type sets the request parameter name and the reports navigation item. An
    // unknown type throws rather than leaving the reports item unassigned.
    switch(ci.getContextType())
    {
      case COURSE_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_course_work_space_reports_prtfl_template";
        break;
      case EDUCATIONAL_EXPERIENCE_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_ee_work_space_reports_prtfl_template";
        break;
      case OPERATING_UNIT_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_unit_work_space_reports_prtfl_template";
        break;
      case PROGRAM_WORK_SPACE:
        eptView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_program_work_space_reports_prtfl_template";
        break;
      case COURSE:
        eptView.setWorkContextParameterName("clp_crs_id");
        reportsNavItem = "clp_course_reports_prtfl_template";
        break;
      case EDUCATIONAL_EXPERIENCE:
        eptView.setWorkContextParameterName("clp_ee_id");
        reportsNavItem = "clp_ee_reports_prtfl_template";
        break;
      case OPERATING_UNIT:
        eptView.setWorkContextParameterName("clp_unit_id");
        reportsNavItem = "clp_unit_reports_prtfl_template";
        break;
      case PROGRAM:
        eptView.setWorkContextParameterName("clp_program_id");
        reportsNavItem = "clp_program_reports_prtfl_template";
        break;
      default:
        throw new IllegalStateException();
    }

    reportsUrl = NavigationItemControl.createInstance(reportsNavItem).getUrl();
    // Substitutes the template's external id into the reports URL placeholder. Note that
    // replaceAll treats the pattern as a regex.
    eptView.setReportsUrl(reportsUrl.replaceAll("@X@prtfl_template.id@X@", eptView.getTemplate().getId()
        .toExternalString()));

    if(currentContextId != null)
    {
      switch(ci.getHierarchyType())
      {
        case CURRENT:
          // In the CURRENT hierarchy a template is a proxy when its owning work context differs
          // from the current one, compared by numeric pk1. Both ids must be PkId or the cast
          // fails.
          eptView.setIsProxy(((PkId) currentContextId).getPk1()
              != ((PkId) eptView.getTemplate().getWorkContextId()).getPk1());
          eptView.setIsCurrentContext(true);
          break;
        case CHILD_PROXY:
          eptView.setIsProxy(true);
          eptView.setIsChildProxy(true);
          break;
        case CHILD:
          eptView.setIsProxy(false);
          eptView.setIsChild(true);
          break;
        default:
          break;
      }
    }

    // Determine deployment url
    DeploymentUrlManager urlManager = DeploymentUrlManagerFactory.getInstance();
    String deploymentUrl = urlManager.getManageDeploymentsUrl(eptView.getWorkContextId(), eptView.getTemplate());
    eptView.setDeploymentUrl(deploymentUrl);
  }

  private final static class DiscoverySearchQuery extends ContextDiscoveryQuery
  {
    private final Id _userId;

    /**
     * @param userId the user id; must be set
     */
    private DiscoverySearchQuery(final Id userId)
    {
      // Passes the column that links templates to work contexts, so the shared context joins hang
      // off t.work_ctx_pk1.
      super(TEMPLATE_ALIAS + ".work_ctx_pk1");

      // The user id is bound into the membership join, so an unset id is rejected here instead of
      // producing an empty result later.
      if(userId == null || !userId.isSet())
      {
        throw new IllegalArgumentException();
      }

      _userId = userId;

      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registers the list map under the alias so criteria added through addCriteria resolve to
      // template columns.
      qc.registerMap(EPortfolioTemplateSearch.TEMPLATE_ALIAS, EPortfolioTemplateDbMap.LIST_MAP);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EPortfolioTemplateDbMap.LIST_MAP, TEMPLATE_ALIAS);
    }

    /**
     * Builds the statement selecting top-level templates with their context columns. Unless the user has the system
     * view entitlement, only templates that are public or belong to a work context the user is a member of are
     * returned.
     * 
     * @param conn
     *          the connection
     * @return prepared statement
     * @throws SQLException
     */
    @Override
    protected Statement prepareStatement(Connection conn) throws SQLException
    {
      // Decides both the SQL shape and the bind order, so it is read once and reused for both.
      boolean isSystemViewEntitled = EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled();

      StringBuilder sb = new StringBuilder();
      sb.append("SELECT DISTINCT ");
      sb.append(EPortfolioTemplateDbMap.LIST_MAP.getSelectColumnListSql(TEMPLATE_ALIAS));
      sb.append(", ");
      sb.append(getContextColumnSql(HierarchyType.ALL));
      sb.append("FROM ");
      sb.append(EPortfolioTemplateDbMap.LIST_MAP.getTableName(TEMPLATE_ALIAS));
      // Note the trailing spaces in each fragment: they keep the concatenated SQL tokens apart.
      sb.append(" INNER JOIN work_ctx r ON r.pk1 = t.work_ctx_pk1 ");

      if (!isSystemViewEntitled)
      {
        // A left join with the user bound into the ON clause, so the template row is kept even
        // when the user is not a member; k.pk1 is then null.
        sb.append("LEFT OUTER JOIN clp_work_ctx_user k ON k.work_ctx_pk1 = t.work_ctx_pk1 AND k.user_pk1 = ? ");
      }

      sb.append(getJoinSql());

      if (!isSystemViewEntitled)
      {
        // Keeps templates the user is a member of, or public ones, and only top-level templates
        // (no parent).
        sb.append("WHERE (k.pk1 IS NOT NULL OR t.public_ind = 'Y') ");
        sb.append("AND (t.parent_pk1 is null )");
      }
      else
      {
        sb.append("WHERE (t.parent_pk1 is null )");
      }

      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      PreparedStatement stmt = conn.prepareStatement(sb.toString());
      // Bind positions follow the order the placeholders appear: first the user id, then any
      // criteria values. The criteria start at 1 for system viewers and at 2 otherwise.
      int bindIndex = 0;

      if (!isSystemViewEntitled)
      {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      }

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }

      return stmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EPortfolioTemplateView eptView = new EPortfolioTemplateView();
      eptView.setTemplate((EPortfolioTemplate)_um.unmarshall());

      ContextInformation ci = this.getContextInformation(rst);
      // Passing null makes processContextInfo skip the proxy and hierarchy flags, which have no
      // meaning for a user-based search.
      processContextInfo(ci, null, eptView);

      addResult(eptView);
    }
  }
} // end class
