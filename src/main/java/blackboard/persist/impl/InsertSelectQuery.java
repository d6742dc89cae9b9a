package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Container;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.QuerySupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Use to copy rows from a select query or query view results.  To use follow the sequence of steps below:
 * <ol>
 *   <li>Create a new InsertSelectQuery instance, providing the insert and select maps.</li>
 *   <li>Obtain a reference to the select query associated with the instance
 *       by calling {@link blackboard.persist.impl.InsertSelectQuery#getSelectQuery()}.</li>
 *   <li>Add any criteria to the {@link blackboard.persist.impl.SimpleJoinQuery} returned in step 2.</li> 
 *   <li>Define your attribute mapping by calling the {@link blackboard.persist.impl.InsertSelectQuery#map(String, String)} method.</li>
 * </ol>
 */
public class InsertSelectQuery
    extends AbstractInsertQuery
{
  private final CustomSelectQuery _query;
  /**
   * The map is keyed by insert attribute name; mapping the same attribute twice keeps only the
   * last select source.
   */
  private final Map<String, SelectElement> _mapping = new HashMap<String, SelectElement>();
  
  /**
   * Creates a new instance.  Criteria must be added to this query externally before execution.
   * 
   * @param insert the map that defines the insert-side table to write to.
   * @param select the map that defines the select table to read from.
   * @param selectAlias the alias to use for the query column names and criteria.
   */
  public InsertSelectQuery(DbObjectMap insert, 
                           DbObjectMap select,
                           String selectAlias)
  {
    super(insert);

    _query = new CustomSelectQuery(select, selectAlias);
  }

  /**
   * The select query for this insert query.
   * @return the select query.
   */
  public SimpleJoinQuery getSelectQuery()
  {
    return _query;
  }

  @Override
  protected Statement prepareStatement(Connection con, StringBuilder columns, StringBuilder values)
      throws SQLException
  {
    String template = "INSERT INTO %s (%s) %s";

    String query = null;
    if (getBbDatabase().isOracle())
    {
      // On Oracle the id comes from the table's "_seq" sequence; both the column list and the
      // select take it as their last entry so the two stay aligned.
      String seq = getDbObjectMap().getTableName() + "_seq";
      DbMapping idMapping = getDbObjectMap().getMapping("id");
      addSequenceColumns(columns, values, idMapping, seq);
      
      // Select the next sequence value for the id column
      query = _query.generateSql(seq);
    }
    else
    {
      query = _query.generateSql();
    }

    String sql = String.format(template, getDbObjectMap().getTableName(), columns.toString(), query);

    PreparedStatement stmt = con.prepareStatement(sql);
    // Only the select query's criteria carry bind values; the insert part of the SQL has no
    // parameters.
    getSelectQuery().bind(stmt, new BindIndex());
    return stmt;
  }

  /**
   * Convenience method to map an insert query attribute to a select query
   * attribute.
   * 
   * @param insertAttr
   *          attribute in the insert map.
   * @param selectAttr
   *          attribute in the select map.
   */
  public void map(String insertAttr,
                   String selectAttr)
  {
    // The select query's primary alias is used, so the attribute is read from the main select
    // table.
    map(insertAttr, selectAttr, _query.getPrimaryAlias());
  }

  /**
   * Convenience method to map an insert query attribute to a select query
   * attribute.
   * 
   * @param insertAttr
   *          attribute in the insert map.
   * @param selectAttr
   *          attribute in the select map.
   * @param mapAlias
   *          alias of the select mapping. For self-joins, this will distinguish
   *          which alias to use.
   */
  public void map(String insertAttr,
                   String selectAttr,
                   String mapAlias)
  {
    _mapping.put(insertAttr, new SelectElement(selectAttr, mapAlias));
  }

  private class CustomSelectQuery
      extends SimpleJoinQuery
  {

    public CustomSelectQuery(DbObjectMap map,
                             String alias)
    {
      // The third argument is passed as false to the SimpleJoinQuery constructor.
      super(map, alias, false);
    }

    protected String generateSql()
    {
      return generateSql(null);
    }

    /**
     * Generates the select SQL for the insert, optionally selecting the next value of a sequence
     * as the last column.
     * @param sequence the sequence name to add to the column list - may be null.
     * @return the generated SQL for this query. 
     */
    protected String generateSql(String sequence)
    {
      String distinctStr = "";
      if (getDistinct())
      {
        distinctStr = "DISTINCT ";
      }
      String sql = "SELECT " + distinctStr + "%s FROM %s";
      
      StringBuilder columns = new StringBuilder();
      StringBuilder tables = new StringBuilder();
      
      // Build the list of columns
      for (DbMapping m : InsertSelectQuery.this.getDbObjectMap().getMappingList())
      {
        // The columns are walked in the insert map's order, so the select list lines up position
        // by position with the insert column list.
        if (m.getInsertUse() == DbMapping.Use.INPUT)
        {
          SelectElement elem = _mapping.get(m.getName());
          if (elem == null)
          {
            // Unmapped attributes get a null for each of their columns
            String[] colNames = m.getColumns();
            // Each column of an unmapped multi-column attribute needs its own null to keep the
            // select list aligned with the insert columns.
            for (int i = 1; i <= colNames.length; i++)
            {
              if (columns.length() > 0)
              {
                columns.append(',');
              }
              columns.append("null");
            }
            continue;
          }
          
          if (columns.length() > 0)
          {
            columns.append(',');
          }

          // The alias must already be known to this query, either the primary alias or a join's
          // alias, for the lookup to find a map.
          DbObjectMap map = getMapByAlias(elem.getAlias());
          DbMapping mapping = map.getMapping(elem.getAttribute());
          columns.append(MappingUtils.getSelectColumnListSql(mapping, elem.getAlias(), getBbDatabase(), false));
        }
      }

      if (sequence != null)
      {
        // This yields, for example, ",foo_seq.nextval" as the last select column.
        columns.append(',').append(sequence).append(".nextval");
      }

      tables.append(getPrimaryMap().getTableName());
      if (getPrimaryAlias() != null)
      {
        tables.append(" ");
        tables.append(getPrimaryAlias());
      }
      
      for (Join join : getJoins().values())
      {
        tables.append(" ");
        tables.append(join);
      }

      sql = String.format(sql, columns.toString(), tables.toString());

      QuerySupport qs = getQuerySupport();
      // The query support adds the criteria clause to the built SELECT text.
      String sqlString = qs.generateSql(sql);

      return sqlString;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // This query only produces SQL for the insert and never reads rows, so its unmarshaller does
      // nothing and returns null.
      return new DbUnmarshaller()
      {
        @Override
        public void init(Container container, ResultSet rst)
        {
        }

        @Override
        public Object unmarshall()
        {
          return null;
        }
      };
    }

    @Override
    public void setUnmarshaller(DbUnmarshaller unmarshaller)
    {
      // The unmarshaller is fixed to the no-op one above, so replacing it is refused.
      throw new UnsupportedOperationException();
    }
  }

  private static final class SelectElement
  {
    private final String _alias;
    private final String _attribute;

    public SelectElement(String selectAttr,
                         String mapAlias)
    {
      _alias = mapAlias;
      _attribute = selectAttr;
    }

    public String getAlias()
    {
      return _alias;
    }

    public String getAttribute()
    {
      return _attribute;
    }
  }
  
  @Override
  public void init(BbDatabase bbDatabase, Container container)
  {
    super.init(bbDatabase, container);
    // The inner select query must get the same database and container, since generateSql and bind
    // rely on them.
    _query.init(bbDatabase, container);
  }
}
