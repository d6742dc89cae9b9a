/*
 * Builds and runs a search for one user's top-level content areas, ordered by title, with an
 * optional filter on name or description. Callers add criteria to this wrapper and then hand
 * getQuery() to a query runner. The private SearchQuery generates SQL that selects the mapped
 * content area columns plus a count of portfolio rows per area. It binds the user id first and any
 * criteria after it, and turns each row into a ContentAreaView.
 */
package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public final class ContentAreaViewQuery
{

    public ContentAreaViewQuery(Id userId)
    {
        _query = new SearchQuery(userId);
    }


    public SelectQuery getQuery()
    {
      return _query;
    }


    /**
     * Criteria are only stored here; getSql renders just the first one added.
     */
    public void addCriteria(SearchField key, SearchOperator op, Object value)
    {
      _query.addCriteria(key, op, value);
    }


    private final SearchQuery     _query;


    /**
     * Each constant carries the field name and data type that SearchUtil.addCriteria uses to build
     * the filter.
     */
    public enum SearchField
    {
      NAME (new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)),
      DESCRIPTION (new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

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

    private static class SearchQuery extends UnmarshallSelectQuery
    {


      private SearchQuery(Id userId)
      {
        _userId = userId;
                // Registers the content area map under alias "c", the same alias the hand-written
                // SQL in getSql uses.
                DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
                qc.registerMap(CONTENT_AREA_ALIAS, ContentAreaDbMap.MAP);
      }
      
      protected final Statement prepareStatement(Connection c) throws SQLException
      {
        PreparedStatement pstmt = null;
        int bindIndex = 0;

          pstmt = c.prepareStatement(getSql());

          // The user id fills the "c.users_pk1=?" placeholder, which precedes any criteria
          // placeholders, so it binds at index 1.
          bindIndex++;
          Bb5Util.setId(pstmt, bindIndex, _userId);
                 
          // Criteria values bind from index 2 onward; with no criteria, only the user id is bound.
          if ( getQuerySupport().containsCriteria())
          {
            getQuerySupport().bind(pstmt,new BindIndex(++bindIndex));
          }

        return pstmt;
      }
      
      // Inserts addParm before the closing bracket when the whole clause is bracketed
      private String hackBracket(String sql, String addParm)
      {
        // Example: "(x like ?)" with " escape '!' " becomes "(x like ? escape '!' )". A clause
        // that does not both start with "(" and end with ")" is returned unchanged, and the escape
        // text is then not added.
        if (sql.indexOf("(") == 0 &&
          sql.lastIndexOf(")") == (sql.length()-1))
        {
          sql = sql.substring(0,sql.length()-1)+addParm+")";
        }
        return sql;
      }

      private String getSql()
      {
        StringBuilder sql = new StringBuilder();
        sql.append(" select  ");
        final String contentAreaColumns = ContentAreaDbMap.MAP.getSelectColumnListSql(CONTENT_AREA_ALIAS);
        sql.append(contentAreaColumns);

        // build portfolio count 
        sql.append(", (select count(pc.cntnt_pk1) from prtfl_cntnt pc where pc.cntnt_pk1=c.pk1) portfolio_count");
        
        // add from clause
        sql.append(" FROM ");
        sql.append(ContentAreaDbMap.MAP.getTableName(CONTENT_AREA_ALIAS));
              
        // ------------ build search clause ---------------------                        
        sql.append(" where c.users_pk1=? ");
        // Rows with a parent are excluded, so only top-level areas are listed.
        sql.append(" AND c.parent_pk1 IS NULL ");
        // Only the first stored criterion is rendered, joined with AND after the fixed user and
        // parent conditions.
        if ( _criteriaList.size() > 0 )
        {
          sql.append(" AND ");

          SearchParameter sp = _criteriaList.get(0);
          Criteria c = getCriteria();
          Object value = sp._value;
          String sqlEscape = "";

          // On SQL Server, Contains and StartsWith string values are escaped so that '_' matches
          // literally. '!' is doubled first so the '!' put before '_' is not doubled in turn.
          // Example: "a_b!" becomes "a_b!!" and then "a!_b!!".
          if ( _bbDatabase.isSqlServer() && (value instanceof String) )
          {
            if ( sp._op.equals(SearchOperator.Contains) || sp._op.equals(SearchOperator.StartsWith))
            {
              String s = (String)value;
              // escape '!' and the '_' wildcard, using '!' as the escape character
              s = s.replace("!", "!!"); 
              s = s.replace("_", "!_");
              value = s;
              sqlEscape = " escape '!' ";
            }
          }

          SearchUtil.addCriteria(c, c.createBuilder(),
                                 sp._key.getSearchFieldDefinition(),
                                 sp._op, value);

          // The escape clause must sit inside the criteria's bracket, next to the pattern it
          // applies to.
          sql.append(hackBracket(getQuerySupport().getCriteria().generateSql(), sqlEscape));
        }
       
        
        sql.append(" order by c.title ");
        return sql.toString();
      }

      
      public void processRow(ResultSet rs)
      throws SQLException,
      PersistenceException
      {
        // The unmarshaller is created and initialised with the ResultSet on the first row, then
        // reused for later rows.
        if (_um == null)
        {
          _um = createUnmarshaller();
          _um.init(getContainer(),rs);
        }

        ContentAreaView caView = new ContentAreaView();
       
        caView.setContentArea((ContentArea)_um.unmarshall());

        // portfolio_count comes from the subquery in getSql. Any positive count marks the view as
        // linked to a portfolio, and zero marks it as not linked.
        int count = rs.getInt("portfolio_count");
        if ( count > 0 )
          caView.setPortfolioAssociation(true);
        else if (count == 0)
          caView.setPortfolioAssociation(false);
        
        addResult(caView);
        
      }

      protected DbUnmarshaller createUnmarshaller()
      {
        return new DbBbObjectMapUnmarshaller(ContentAreaDbMap.MAP, CONTENT_AREA_ALIAS);  
      }

      public void addCriteria(SearchField key, SearchOperator op, Object value)
      {
        _criteriaList.add(new SearchParameter(key, value, op));
      }

      /**
       * Filled by addCriteria; getSql reads only the first entry.
       */
      private final List<SearchParameter> _criteriaList = new ArrayList<SearchParameter>();
      private final Id           _userId;
      /**
       * Must stay "c", because getSql hard-codes c.pk1, c.users_pk1, c.parent_pk1 and c.title.
       */
      public static final String CONTENT_AREA_ALIAS       = "c";
      
    }

    /**
     * Holds one field, operator and value until getSql turns them into SQL.
     */
    private static class SearchParameter
    {
      SearchField _key;
      Object      _value;
      SearchOperator   _op;
      
      public SearchParameter(SearchField key, Object value, SearchOperator op)
      {
        _key = key;
        _value = value;
        _op = op;
      }
    }

}
