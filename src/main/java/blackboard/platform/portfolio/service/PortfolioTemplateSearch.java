/*
 * Collects search criteria for portfolio templates that have no work context and supplies the
 * query that runs them. addCriteria adds each condition to the inner query's Criteria through
 * SearchUtil, using the chosen field's definition. prepareStatement then selects every mapped
 * template column where work_ctx_pk1 is null, appends the generated criteria SQL, and binds its
 * values. Rows come back as template objects through an unmarshaller built on the same map.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.portfolio.service.impl.PortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public final class PortfolioTemplateSearch
{

  private final SearchQuery _query;

  public SelectQuery getQuery()
  {
    return _query;
  }

  public PortfolioTemplateSearch()
  {
    _query = new SearchQuery();
  }

  /**
   * Criteria must be added before the query runs, because the SQL and its binds are produced from
   * this Criteria when the statement is prepared.
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria criteria = _query.getCriteria();
    SearchUtil.addCriteria(criteria,
                           criteria.createBuilder(),
                           field.getSearchFieldDefinition(),
                           operator,
                           value);
  }

  /**
   * The searchable fields of a portfolio template: <br>
   * <br>
   * 1. name of the template <br>
   * 2. description of the template <br>
   */
  public enum SearchField
  {
      NAME(new SearchFieldDefinition("name", SearchFieldDefinition.DataType.STRING)),
      DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));

      private  final SearchFieldDefinition _searchFieldDefinition;

      SearchField(SearchFieldDefinition searchFieldDefinition)
      {
        _searchFieldDefinition = searchFieldDefinition;
      }

      public SearchFieldDefinition getSearchFieldDefinition()
      {
        return _searchFieldDefinition;
      }
  };

  private static class SearchQuery extends UnmarshallSelectQuery
  {

    private SearchQuery()
    {
      // Registers the template map with no alias, matching the unqualified column list, table name
      // and work_ctx_pk1 in the SQL below.
      getQuerySupport().getDbMappingQueryContext().registerMap(null, PortfolioTemplateDbMap.MAP);
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Builds objects from the same map that the constructor registered.
      return new DbBbObjectMapUnmarshaller(PortfolioTemplateDbMap.MAP);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();

      sb.append("SELECT ");
      sb.append(PortfolioTemplateDbMap.MAP.getSelectColumnListSql());
      sb.append(" FROM ");
      sb.append(PortfolioTemplateDbMap.MAP.getTableName());
      // Only templates with a null work context are selected, whether or not criteria are present.
      sb.append(" WHERE ( work_ctx_pk1 IS NULL ) ");

      // append criteria if exists
      if (getQuerySupport().containsCriteria()) {
        sb.append(" AND ");
        sb.append(getQuerySupport().getCriteria().generateSql());
      }
      PreparedStatement stmt = con.prepareStatement(sb.toString());

      // bind criteria if exists
      if (getQuerySupport().containsCriteria()) {
        // No placeholder comes before the criteria, so their binds start at index 1.
        getQuerySupport().bind(stmt, new BindIndex(1));
      }
      return stmt;
    }
  }


}
