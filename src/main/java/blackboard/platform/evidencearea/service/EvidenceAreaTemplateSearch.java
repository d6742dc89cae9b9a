/*
 * Finds evidence area templates and turns each result row into an EvidenceAreaTemplateView. A
 * search is built by one of two factory methods, and each picks the underlying query: one scoped
 * to a given context and hierarchy, or a discovery query across the work contexts a user can see.
 * Callers may add title or description criteria with addCriteria before running the query they get
 * from getQuery. Both queries create their row unmarshaller on the first row and pass each
 * template, with its context columns, to processContextInfo. That method fills in the context
 * title, identifiers, reports and deployment links, and the hierarchy flags.
 */
package blackboard.platform.evidencearea.service;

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
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery;
import blackboard.platform.portfolio.service.ContextQuery;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaTemplateSearch
{
  /**
   * Alias for the template table. The criteria builder, the registered map and the hand-written
   * discovery SQL all refer to it as "t", so they must stay in step.
   */
  private static final String TEMPLATE_ALIAS = "t";
  
  /**
   * Set once by a factory method; because the constructor is private, an instance can only come
   * from a factory that sets this.
   */
  private UnmarshallSelectQuery _query;
  
  public SelectQuery getQuery()
  {
    return _query;
  }
  
  private EvidenceAreaTemplateSearch()
  {
    super();
  }
  
  /**
   * Builds a search limited to one context. The arguments go to ContextQuery together with the
   * template alias, the list map, and whether the current user has system-wide view.
   */
  public static final EvidenceAreaTemplateSearch newContextSearch(final Id   contextId,
                                                                  final String contextTitle,
                                                                  final ContextDiscoveryQuery.ContextType  contextType,
                                                                  final Id   workContextId, 
                                                                  final Id   userId,
                                                                  final ContextDiscoveryQuery.HierarchyType hierarchyType)
  {
    final EvidenceAreaTemplateSearch eats = new EvidenceAreaTemplateSearch();
    eats._query = new ContextSearchQuery(contextId, contextTitle, contextType, workContextId, userId, hierarchyType);
    return eats;
  }
  
  /**
   * Builds a search of top-level templates visible to the user in any work context. A null or
   * unset user id makes the query constructor throw IllegalArgumentException.
   */
  public static final EvidenceAreaTemplateSearch newDiscoverySearch(final Id userId)
  {
    final EvidenceAreaTemplateSearch eats = new EvidenceAreaTemplateSearch();
    eats._query = new DiscoverySearchQuery(userId);
    return eats;
  }
  
  /**
   * Adds one condition to the query's Criteria, qualified with the "t" alias. For a discovery
   * search, prepareStatement reads these criteria when it builds its SQL, so they must be added
   * before the query runs.
   */
  public void addCriteria(final SearchField field, final SearchOperator operator, final Object value)
  {
    final Criteria c = _query.getCriteria();
    SearchUtil.addCriteria(c, c.createBuilder(TEMPLATE_ALIAS), field.getSearchFieldDefinition(), operator, value);
  }
  
  /**
   * Columns a caller may filter on, each mapped to a template column name with a string type for
   * SearchUtil.
   */
  public enum SearchField
  {
    TITLE(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;
    
    SearchField(final SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }
  
  /**
   * Fills the context part of a view from one row's context information. The template must already
   * be set on the view, because the reports URL is built from its id.
   */
  private static void processContextInfo(ContextDiscoveryQuery.ContextInformation ci,
                                         Id                                       currentWorkContextId,
                                         EvidenceAreaTemplateView                 eatView)
    throws PersistenceException
  {
    eatView.setOwnerId(ci.getPk1());
    eatView.setWorkContextTitle(ci.getTitle());
    eatView.setWorkContextId(Id.generateId(WorkContext.DATA_TYPE, ci.getWorkCtxPk1()));
    String reportsNavItem;
    // Each context type picks the request parameter that names the work context and the navigation
    // item whose URL links to that context's template reports. All four work space types share one
    // parameter name, and any other type throws IllegalStateException.
    switch(ci.getContextType())
    {
      case COURSE_WORK_SPACE:
        eatView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_course_work_space_reports_evidencearea_template";
        break;
      case COURSE:
        eatView.setWorkContextParameterName("clp_crs_id");
        reportsNavItem = "clp_course_reports_evidencearea_template";
        break;
      case EDUCATIONAL_EXPERIENCE_WORK_SPACE:
        eatView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_ee_work_space_reports_evidencearea_template";
        break;
      case EDUCATIONAL_EXPERIENCE:
        eatView.setWorkContextParameterName("clp_ee_id");
        reportsNavItem = "clp_ee_reports_evidencearea_template";
        break;
      case OPERATING_UNIT_WORK_SPACE:
        eatView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_unit_work_space_reports_evidencearea_template";
        break;
      case OPERATING_UNIT:
        eatView.setWorkContextParameterName("clp_unit_id");
        reportsNavItem = "clp_unit_reports_evidencearea_template";
        break;
      case PROGRAM_WORK_SPACE:
        eatView.setWorkContextParameterName("clp_work_space_id");
        reportsNavItem = "clp_program_work_space_reports_evidencearea_template";
        break;
      case PROGRAM:
        eatView.setWorkContextParameterName("clp_program_id");
        reportsNavItem = "clp_program_reports_evidencearea_template";
        break;
      default: throw new IllegalStateException();
    }
    String reportsUrl = NavigationItemControl.createInstance(reportsNavItem).getUrl();
    // Puts the template's external id in place of the placeholder in the navigation URL. The first
    // argument is a regular expression, so its dot matches any single character.
    eatView.setReportsUrl(reportsUrl.replaceAll("@X@clp_evidencearea_template.id@X@", eatView.getTemplate().getId().toExternalString()));
    // Discovery passes null here, so its views keep all four flags false. A context search sets
    // them from the row's hierarchy type, and hierarchy types not listed below leave them
    // unchanged.
    if(currentWorkContextId != null)
    {
      switch(ci.getHierarchyType())
      {
        case CURRENT:
          // The template is a proxy in the current context when it belongs to another work
          // context. With a current context key of 5 and a template work context key of 7, isProxy
          // becomes true; with both at 5 it stays false.
          eatView.setIsProxy(((PkId)currentWorkContextId).getPk1() != ((PkId)eatView.getTemplate().getWorkContextId()).getPk1());
          eatView.setIsCurrentContext(true);
          break;
        case CHILD_PROXY:
          eatView.setIsProxy(true);
          eatView.setIsChildProxy(true);
          break;
        case CHILD:
          eatView.setIsProxy(false);
          eatView.setIsChild(true);
          break;
      }  
    }
    // Uses the work context id set above from the row, so this must run after that assignment.
    DeploymentUrlManager urlManager = DeploymentUrlManagerFactory.getInstance();
    String deploymentUrl = urlManager.getManageDeploymentsUrl(eatView.getWorkContextId(), eatView.getTemplate());
    eatView.setDeploymentUrl(deploymentUrl);
  }
  
  private final static class ContextSearchQuery extends ContextQuery
  {
    private ContextSearchQuery(final Id   contextId,
                               final String contextTitle,
                               final ContextDiscoveryQuery.ContextType  contextType,
                               final Id   workContextId, 
                               final Id   userId,
                               final ContextDiscoveryQuery.HierarchyType hierarchyType)
    {
      super(contextId, 
            contextTitle, 
            contextType, 
            workContextId, 
            userId, 
            TEMPLATE_ALIAS, 
            EvidenceAreaTemplateDbMap.LIST_MAP, 
            EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled(),
            hierarchyType);
    }
    
    /**
     * The unmarshaller is built and initialised against the first row's result set, then reused
     * for later rows. deployment_count is read only in this query, so discovery views leave it at
     * zero.
     */
    @Override
    protected void processRow(final ResultSet rst)
      throws SQLException,
             PersistenceException
    {
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }  
      final EvidenceAreaTemplateView eatView = new EvidenceAreaTemplateView();
      eatView.setTemplate((EvidenceAreaTemplate)_um.unmarshall());
      eatView.setDeploymentCount(rst.getInt("deployment_count"));
      final ContextDiscoveryQuery.ContextInformation ci = getContextInformation(rst);
      processContextInfo(ci, _workContextId, eatView);
      addResult(eatView);
    }
  }
  
  private final static class DiscoverySearchQuery extends ContextDiscoveryQuery
  {
    private final Id _userId;
    
    private DiscoverySearchQuery(final Id userId)
    {
      // Passes the template's work context column, qualified by the alias, to the base discovery
      // query.
      super("t.work_ctx_pk1");
      if(userId == null || !userId.isSet())
        throw new IllegalArgumentException();
      _userId = userId;
      final DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Registers the list map under the alias so that criteria built on "t" resolve to template
      // columns.
      qc.registerMap(TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.LIST_MAP);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(EvidenceAreaTemplateDbMap.LIST_MAP, TEMPLATE_ALIAS);
    }

    @Override
    protected Statement prepareStatement(final Connection con)
      throws SQLException
    {
      // Without system view, results are limited to templates whose work context has a membership
      // row for this user, plus public templates. The membership join uses the first bind
      // parameter.
      final boolean isSystemViewEntitled = EvidenceAreaTemplateManagerExFactory.getInstance().isSystemViewEntitled();
      final StringBuilder sb = new StringBuilder();
      sb.append("SELECT DISTINCT ");
      sb.append(EvidenceAreaTemplateDbMap.LIST_MAP.getSelectColumnListSql(TEMPLATE_ALIAS));
      sb.append(", ");
      sb.append(getContextColumnSql(HierarchyType.ALL));
      sb.append("FROM ");
      sb.append(EvidenceAreaTemplateDbMap.LIST_MAP.getTableName(TEMPLATE_ALIAS));
      sb.append(" INNER JOIN work_ctx r ON r.pk1 = t.work_ctx_pk1 ");
      if (!isSystemViewEntitled) 
        sb.append("LEFT OUTER JOIN clp_work_ctx_user k ON k.work_ctx_pk1 = t.work_ctx_pk1 AND k.user_pk1 = ? ");
      sb.append(getJoinSql());
      if(!isSystemViewEntitled)
      {
        sb.append("WHERE (k.pk1 IS NOT NULL OR t.public_ind = 'Y')");
        sb.append(" AND (t.parent_pk1 is null )");
      }
      else
        sb.append(" WHERE (t.parent_pk1 is null )");
      
      // Extra criteria are joined with AND after the parent filter, which both branches add, so
      // there is always a WHERE clause to extend.
      if(getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      
      final PreparedStatement stmt = con.prepareStatement(sb.toString());
      // Bind positions follow the order of placeholders in the text, and the user id sits in the
      // join before any criteria. Without system view the user is bound at 1 and criteria start at
      // 2; with it, criteria start at 1.
      int bindIndex = 0;
      if(!isSystemViewEntitled)
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      if(getQuerySupport().containsCriteria())
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      return stmt;
    }
    
    @Override
    protected void processRow(final ResultSet rst)
      throws SQLException,
             PersistenceException
    {
      // Same lazy unmarshaller set-up as the context query. A null current work context is passed,
      // so no hierarchy flags are set.
      if(_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }  
      final EvidenceAreaTemplateView eatView = new EvidenceAreaTemplateView();
      eatView.setTemplate((EvidenceAreaTemplate)_um.unmarshall());
      final ContextDiscoveryQuery.ContextInformation ci = getContextInformation(rst);
      processContextInfo(ci, null, eatView);
      addResult(eatView);
    }
  }
}
