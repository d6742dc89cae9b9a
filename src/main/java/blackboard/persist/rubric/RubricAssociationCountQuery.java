package blackboard.persist.rubric;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.rubric.impl.RubricAssociationMappingFactory;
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
 * Rubric association count query builder
 * 
 * Set either a rubric id or a work context id, then optionally narrow the
 * count on rubric attributes with addCriteria.
 */
public class RubricAssociationCountQuery
{

  /**
   * Construct a query builder.
   */
  public RubricAssociationCountQuery()
  {
  }

  /**
   * Get the query object.
   * 
   * @return SelectQuery
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Construct a query for the given rubric id
   * 
   * @param id
   */
  public void setRubricId(Id id)
  {
    // Only one of setRubricId and setWorkContextId may be called per builder, and only once; a
    // second call throws IllegalArgumentException. The rubric-id query is chosen here.
    if (_query == null)
      _query = new SearchByRubricIdQuery(id);
    else
      throw new IllegalArgumentException("Query is already set.");
  }

  /**
   * Construct a query for the given work context id
   * 
   * @param id
   */
  public void setWorkContextId(Id id)
  {
    // This is the mutually exclusive counterpart of setRubricId; once either setter has run,
    // calling this one throws IllegalArgumentException.
    if (_query == null)
      _query = new SearchByWorkContextIdQuery(id);
    else
      throw new IllegalArgumentException("Query is already set.");
  }

  /**
   * Add a search criteria.
   * 
   * @param field
   * @param operator
   * @param value
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    // A setter must run before this, or _query is null and this line throws NullPointerException.
    // Each call adds another criterion on the rubric alias "r".
    Criteria c = _query.getCriteria();
    // Criteria are built against the RUBRIC alias, so the rubric map must be registered on the
    // query. Both query classes register it.
    SearchUtil.addCriteria(c, c.createBuilder(RUBRIC), field.getSearchFieldDefinition(), operator, value);
  }

  /**
   * Fields available in the search.
   */
  public enum SearchField
  {
    /**
     * DELETED is matched as a string column named "deleted" on the rubric table.
     */
    DELETED(new SearchUtil.SearchFieldDefinition("deleted", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    /**
     * Construct the enum.
     * 
     * @param searchFieldDefinition
     */
    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    /**
     * Get the field definition
     * 
     * @return the field definition
     */
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }

  }

  /******************** Query Classes **********************/
  /**
   * Construct a query for rubric associations in the given work context.
   */
  private static class SearchByWorkContextIdQuery extends SelectQuery
  {

    /**
     * Construct an SQL query from the given query builder.
     * 
     * @param id
     */
    public SearchByWorkContextIdQuery(Id id)
    {
      // A null or unset id is rejected here, so prepareStatement never binds an empty id.
      if (id == null || !id.isSet())
        throw new IllegalArgumentException("Invalid work context id passed in to RubricAssociationCountQuery.");

      _workContextId = id;
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Both aliases are registered because the SQL joins the association table "a" to the rubric
      // table "r", and criteria refer to "r".
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_ASSOCIATION, RubricAssociationMappingFactory.getMap());
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      // The column alias must match the name read back in processRow.
      sb.append("SELECT COUNT(a.pk1) AS " + RUBRIC_ASSOCIATION_COUNT);
      sb.append(" FROM " + RubricAssociationMappingFactory.getMap().getTableName(RUBRIC_ASSOCIATION));
      sb.append(" INNER JOIN ");
      sb.append(RubricMappingFactory.getMap().getTableName(RUBRIC));
      // The aliases "a" and "r" written here must agree with the RUBRIC_ASSOCIATION and RUBRIC
      // constants and with the aliases used in criteria SQL.
      sb.append(" ON a.rubric_pk1 = r.pk1 ");
      sb.append(" WHERE r.work_ctx_pk1 = ? ");

      // Add criteria if any
      if (getQuerySupport().containsCriteria())
      {
        // Criteria SQL is appended after the work context clause, so its placeholders follow the
        // first one.
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      // Bind positions start at 1. The work context id takes position 1, and criteria bind from 2
      // onward, for example 2 and 3 for two criteria values.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      Bb5Util.setId(stmt, ++bindIndex, _workContextId);

      if (getQuerySupport().containsCriteria())
      {
        // The bind index is incremented before use, so criteria values start just after the id.
        // Appending or binding in a different order would shift every parameter.
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // COUNT always returns exactly one row, so a single result is added, and it is 0 when
      // nothing matches.
      int count = rst.getInt(RUBRIC_ASSOCIATION_COUNT);
      addResult(count);
    }

    private final Id _workContextId;
  }

  /**
   * Construct a query for associations to the given rubric.
   */
  private static class SearchByRubricIdQuery extends SelectQuery
  {

    /**
     * Construct an SQL query from the given query builder.
     * 
     * @param id
     */
    public SearchByRubricIdQuery(Id id)
    {
      // A null or unset rubric id is rejected before any SQL is built.
      if (id == null || !id.isSet())
        throw new IllegalArgumentException("Invalid rubric id passed in to RubricAssociationCountQuery.");

      _rubricId = id;
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      // Both aliases are registered because the SQL joins "a" to "r", and criteria refer to "r".
      qc.registerMap(RUBRIC, RubricMappingFactory.getMap());
      qc.registerMap(RUBRIC_ASSOCIATION, RubricAssociationMappingFactory.getMap());
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      sb.append("SELECT COUNT(a.pk1) AS " + RUBRIC_ASSOCIATION_COUNT);
      sb.append(" FROM " + RubricAssociationMappingFactory.getMap().getTableName(RUBRIC_ASSOCIATION));
      sb.append(" INNER JOIN ");
      sb.append(RubricMappingFactory.getMap().getTableName(RUBRIC));
      sb.append(" ON a.rubric_pk1 = r.pk1 ");
      // The join to the rubric table lets criteria generated against alias "r" be appended below.
      sb.append(" WHERE a.rubric_pk1 = ? ");

      // Add criteria if any
      if (getQuerySupport().containsCriteria())
      {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      // The rubric id takes bind position 1, and criteria values follow from position 2.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      Bb5Util.setId(stmt, ++bindIndex, _rubricId);

      if (getQuerySupport().containsCriteria())
      {
        getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
      }
      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      // The column is read by the alias given in the SELECT; one row is always returned, with 0
      // when nothing matches.
      int count = rst.getInt(RUBRIC_ASSOCIATION_COUNT);
      addResult(count);
    }

    private final Id _rubricId;
  }

  /**
   * These aliases are written into the SQL text and used as map keys, so they must stay in step
   * with the literal "a." and "r." prefixes.
   */
  private static final String RUBRIC_ASSOCIATION = "a";
  private static final String RUBRIC = "r";
  private static final String RUBRIC_ASSOCIATION_COUNT = "rubric_assoc_count";
  /**
   * This stays null until one setter runs; getQuery returns null before that.
   */
  private SelectQuery _query;

}
