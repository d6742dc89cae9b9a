/*
 * Builds and runs a SQL search for the submissions inside one evidence area, returning each with
 * counts of its published and read reviews and the title of the context its deployment belongs to.
 * The public class wraps a private SearchQuery: the constructor fixes the parent evidence area id,
 * addCriteria adds optional filters on the area table, and getQuery exposes the query for running.
 * When run, prepareStatement builds a grouped SELECT and binds its parameters, and processRow
 * turns each result row into an EvidenceAreaView.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.portfolio.service.ContextDiscoveryQuery;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EvidenceAreaSubmissionSearch
{
  public SelectQuery getQuery() { return _query; }

  /**
   * Constructor
   *
   * @param evidenceAreaId - submissions for this EA
   */
  public EvidenceAreaSubmissionSearch(Id evidenceAreaId)
  {
    // SearchQuery throws IllegalArgumentException when the id is null or unset, so a search can
    // never be built without a parent area.
    _query = new SearchQuery(evidenceAreaId);
  }

  /**
   * Add search filter criteria
   *
   * @param field search field to filter on
   * @param operator field operator ( >, <, LIKE, etc )
   * @param value criteria value
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // The builder uses alias "e", the name SearchQuery registers for the evidence area map, so
    // filters apply to evidence area columns; each call adds to the same criteria that
    // prepareStatement appends after its fixed conditions.
    SearchUtil.addCriteria(c, c.createBuilder("e"), field.getSearchFieldDefinition(), operator, value);
  }


  /**
   * Both fields are compared as strings, whatever operator is passed to addCriteria.
   */
  public enum SearchField
  { 
    SUBMITTED(new SearchFieldDefinition("submitted", SearchFieldDefinition.DataType.STRING)),
    DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));
    
    private SearchFieldDefinition _searchFieldDefinition ;
    
    SearchField(SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }


  private static class SearchQuery extends ContextDiscoveryQuery
  {
    public static final String EVIDENCE_AREA = "e";
    /**
     * The SQL in prepareStatement writes "m" and "rm" as literal aliases, so renaming these
     * constants alone does not change the query.
     */
    public static final String EVIDENCE_AREA_REVIEW = "m";
    public static final String EVIDENCE_AREA_READ = "rm";


    /**
     * These must match the AS aliases in the SELECT, since processRow reads the counts by these
     * names.
     */
    private static final String EVIDENCE_AREA_REVIEW_COUNT = "ea_review_count";
    private static final String EVIDENCE_AREA_READ_COUNT = "ea_read_count";

    private final Id _evidenceAreaId;

    @SuppressWarnings("deprecation")
    public SearchQuery(Id evidenceAreaId)
    {
      // The context column comes from the deployment table, which prepareStatement joins as "d"
      // through the evidence area's response.
      super("d.work_ctx_pk1");

      if ((evidenceAreaId == null) || (!evidenceAreaId.isSet()) )
      {
        throw new IllegalArgumentException();
      }

      _evidenceAreaId = evidenceAreaId;

      DbMappingQueryContext qc =
          getQuerySupport().getDbMappingQueryContext();

      // Registering the map under "e" lets criteria built by addCriteria resolve field names to
      // columns of the aliased table.
      qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();

      String contextColumn = getContextColumnSql(HierarchyType.ALL);
      String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);

      sb.append("SELECT ");
      sb.append(contextColumn);

      sb.append(", ");
      sb.append(eaColumns);

      // COUNT skips nulls, so an area with no published or no read reviews gets 0 from the outer
      // joins instead of being dropped; rm rejoins the same review row only when read_ind is 'Y',
      // so the read count is the number of published reviews already read.
      sb.append(", COUNT(rm.pk1) AS ea_read_count");
      sb.append(", COUNT(m.pk1) AS ea_review_count FROM ");

      sb.append(EvidenceAreaDbMap.LIST_VIEW_MAP.getTableName(EVIDENCE_AREA));

      sb.append(" LEFT OUTER JOIN ");
      sb.append(" evdnc_review m");
      sb.append(" ON m.evdnc_pk1 = e.pk1 ");
      sb.append(" AND m.published_ind = ? ");

      sb.append(" LEFT OUTER JOIN evdnc_review rm");
      sb.append(" ON rm.pk1 = m.pk1 ");
      sb.append(" AND rm.read_ind = 'Y' ");

      sb.append(" LEFT OUTER JOIN deployment_response dr ON dr.pk1 = e.response_pk1 ");

      sb.append(" LEFT OUTER JOIN deployment d ON d.pk1 = dr.deployment_pk1 ");

      sb.append(getJoinSql());

      sb.append(" WHERE ");
      sb.append(EVIDENCE_AREA).append(".parent_pk1 = ? ");
      sb.append(" AND ");
      sb.append(EVIDENCE_AREA).append(".submission_ind = ? ");

      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      // group by the selected columns, with their aliases stripped
      sb.append(" GROUP BY ");
      // Strips the alias from the context column when it ends in " context_string ". The
      // column-list regex keeps each "expr alias" item's expression and comma, e.g. "e.pk1 pk1,
      // e.title title" becomes "e.pk1, e.title"; every non-aggregated selected column has to
      // appear in the GROUP BY.
      sb.append(contextColumn.replaceFirst(" context_string $", " "));
      sb.append(", ");
      sb.append(eaColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));
      
      // Binds must follow the order of the ? marks in the text: published_ind 'Y', the parent id,
      // submission_ind 'Y', then any criteria values starting at index 4.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());

      DbUtil.setChar(stmt, ++bindIndex, 'Y');
      Bb5Util.setId(stmt, ++bindIndex, _evidenceAreaId);
      DbUtil.setChar(stmt, ++bindIndex, 'Y');

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshaller is created and initialised from the result set on the first row only,
      // then reused for every later row.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }

      EvidenceAreaView eaView = new EvidenceAreaView();
      eaView.setEvidenceArea((EvidenceArea) _um.unmarshall());
      eaView.setReviewCount(rst.getInt(EVIDENCE_AREA_REVIEW_COUNT));
      ContextInformation ci = getContextInformation(rst);
      // Rows without context information get an empty title rather than null.
      eaView.setSubmissionContext(ci == null ? "" : ci.getTitle());
      eaView.setReadCount(rst.getInt(EVIDENCE_AREA_READ_COUNT));
      addResult(eaView);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Uses the same list view map and alias as the SELECT column list, so the unmarshalled
      // columns line up with those selected.
      return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);
    }
  }

  private final SearchQuery _query;
}
