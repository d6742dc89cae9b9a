/*
 * Counts rubric links for one scope, either a single rubric or every rubric in a work context, and
 * hands the count back as a SelectQuery for a loader to run. Callers pick the scope once with
 * setRubricId or setWorkContextId; that creates the private query, and a second setter call
 * throws. addCriteria then adds optional conditions on the joined rubric table. Both private
 * queries build the same COUNT over rubric links inner-joined to rubrics, bind the scope id first
 * and the criteria after it, and add one Integer result per row.
 */
package blackboard.persist.rubric;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.rubric.impl.RubricLinkMappingFactory;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Query returns number of RubricLink objects for a given rubric id or work context id and with
 * optionally some other criteria.
 *
 */
public class RubricLinkCountQuery
{
  /**
   * Table aliases used in the generated SQL and as the keys under which the mappings are
   * registered, so criteria SQL refers to the same names.
   */
  public static final String RUBRIC_LINK = "l";
  public static final String RUBRIC = "r";

  /**
   * Column alias of the COUNT expression, read back by name in processRow.
   */
  private static final String RUBRIC_LINK_COUNT = "rubric_link_count";

  /**
   * Null until a setter runs; holding one query means the scope cannot be changed or combined
   * later.
   */
  private SelectQuery _query;

  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Throws IllegalArgumentException if a scope is already set; the query constructor also throws
   * for a null or unset id.
   */
  public void setRubricId(Id rubricId)
  {
    if (_query == null)
    {
      _query = new SearchByRubricIdQuery(rubricId);
    }
    else
    {
      throw new IllegalArgumentException("Query is already set.");
    }
  }

  public void setWorkContextId(Id workContextId)
  {
    if (_query == null)
    {
      _query = new SearchByWorkContextIdQuery(workContextId);
    }
    else
    {
      throw new IllegalArgumentException("Query is already set.");
    }
  }

  /**
   * Needs one of the setters to have run first, since criteria go into the existing query.
   * Criteria are built against the rubric alias, so fields name rubric columns, not link columns.
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    SearchUtil.addCriteria(c, c.createBuilder(RUBRIC), field.getSearchFieldDefinition(), operator, value);
  }

  public static enum SearchField
  {
    /**
     * Searched as a string field, so the value passed to addCriteria is compared as a string.
     */
    DELETED(
      new SearchUtil.SearchFieldDefinition("deleted", SearchUtil.SearchFieldDefinition.DataType.STRING));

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
   * Simple subclass of SelectQuery which counts the rubric links of rubrics belonging to the specified
   * work context.
   */
  private static class SearchByWorkContextIdQuery extends SelectQuery
  {
    private final Id _workContextId;

    /**
     * Creates a new instance of SearchByWorkContextIdQuery.
     *
     * @param workContextId work context id for which to search
     * @throws IllegalArgumentException workContextId parameter is not valid
     */
    public SearchByWorkContextIdQuery(Id workContextId)
    {
      if (workContextId == null || !workContextId.isSet())
      {
        throw new IllegalArgumentException("Invalid work context id passed in to RubricLinkCountQuery.");
      }
      _workContextId = workContextId;

      // Registering both aliases lets criteria SQL generated against them resolve to the right
      // tables.
      final DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_LINK, RubricLinkMappingFactory.getMap());
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(").append(RUBRIC_LINK).append(".pk1) AS ").append(RUBRIC_LINK_COUNT);

      sb.append(" FROM ").append(RubricLinkMappingFactory.getMap().getTableName(RUBRIC_LINK));

      sb.append(" INNER JOIN ").append(RubricMappingFactory.getMap().getTableName(RUBRIC))
          .append(" ON ").append(RUBRIC_LINK).append(".rubric_pk1 = ").append(RUBRIC).append(".pk1 ");

      // Scopes by the rubric's work context, so links of every rubric in that context are counted
      // together.
      sb.append(" WHERE ").append(RUBRIC).append(".work_ctx_pk1 = ? ");

      // Extra criteria are joined with AND, narrowing the scope rather than widening it.
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      int bindIndex = 0;
      final PreparedStatement stmt = con.prepareStatement(sb.toString());

      // The scope id always takes placeholder 1. The pre-increment below moves bindIndex to 2
      // before BindIndex is built, so criteria values bind from placeholder 2 in the order their
      // SQL was appended.
      bindIndex++;
      Bb5Util.setId(stmt, bindIndex, _workContextId);

      if (getQuerySupport().containsCriteria())
      {
        this.getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    protected void processRow(ResultSet rst)
        throws SQLException
    {
      // An aggregate COUNT with no GROUP BY returns one row, so the result list holds a single
      // Integer; when no link matches it is 0, not an empty list.
      final int count = rst.getInt(RUBRIC_LINK_COUNT);
      addResult(Integer.valueOf(count));
    }
  }

  /**
   * Simple subclass of SelectQuery which counts the rubric links of the specified rubric.
   */
  private static class SearchByRubricIdQuery extends SelectQuery
  {
    private final Id _rubricId;

    /**
     * Creates a new instance of SearchByRubricIdQuery.
     *
     * @param rubricId rubric id for which to search
     * @throws IllegalArgumentException rubricId parameter is not valid
     */
    public SearchByRubricIdQuery(Id rubricId)
    {
      if (rubricId == null || !rubricId.isSet())
      {
        throw new IllegalArgumentException("Invalid rubric id passed in to RubricLinkCountQuery.");
      }
      _rubricId = rubricId;

      final DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Both maps are registered because criteria are built against the joined rubric alias.
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_LINK, RubricLinkMappingFactory.getMap());
    }

    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      final StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(").append(RUBRIC_LINK).append(".pk1) AS ").append(RUBRIC_LINK_COUNT);

      sb.append(" FROM ").append(RubricLinkMappingFactory.getMap().getTableName(RUBRIC_LINK));

      sb.append(" INNER JOIN ").append(RubricMappingFactory.getMap().getTableName(RUBRIC))
          .append(" ON ").append(RUBRIC_LINK).append(".rubric_pk1 = ").append(RUBRIC).append(".pk1 ");

      // Filters on the link's own rubric column. The join to the rubric table is still needed
      // because criteria refer to the rubric alias.
      sb.append(" WHERE ").append(RUBRIC_LINK).append(".rubric_pk1 = ? ");

      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }

      int bindIndex = 0;
      final PreparedStatement stmt = con.prepareStatement(sb.toString());

      bindIndex++;
      Bb5Util.setId(stmt, bindIndex, _rubricId);

      if (getQuerySupport().containsCriteria())
      {
        // Same order as the work-context query: the rubric id is at placeholder 1 and criteria
        // start at 2.
        this.getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    protected void processRow(ResultSet rst)
        throws SQLException
    {
      final int count = rst.getInt(RUBRIC_LINK_COUNT);
      addResult(Integer.valueOf(count));
    }
  }
}
