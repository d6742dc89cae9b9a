/*
 * Builds and runs a select query that lists ePortfolio templates as instruments, optionally
 * filtered by name or description. The outer class holds a private SearchQuery, which callers run
 * through getQuery, and addCriteria adds filters to that query's Criteria before it runs. The SQL
 * depends on whether the current user is entitled to the system view: entitled users see every
 * parentless template that has a work context, others see only parentless templates that are
 * public or whose work context they belong to. Each row is unmarshalled into an EPortfolioTemplate
 * and added to the results.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class EPortfolioInstrumentSearchQuery
{
   /**
    * Default alias for {@link EPortfolioTemplateDbMap#MAP}
    */
   public static final String TEMPLATE_ALIAS = "t";

   /**
    * Alias for the clp_work_ctx_user table
    */
   public static final String WORK_CONTEXT_USER_ALIAS = "w";

   /**
    * Created once in the constructor; filters from addCriteria accumulate in it, so they must be
    * added before the query is run.
    */
   private final SearchQuery _query;

   /**
    * Constructor.
    * 
    * @param userId User Id
    */
   public EPortfolioInstrumentSearchQuery(Id userId)
   {
      _query = new SearchQuery(userId);
   }

   /**
    * Get the SelectQuery that matches criteria that has been added through
    * this SearchQuery.
    * 
    * @return select query
    */
   public SelectQuery getQuery()
   {
      return _query;
   }

   public void addCriteria(InstrumentManager.SearchField field, SearchOperator operation,
      String value)
   {
      // Any field other than Description, including Name, maps to the local NAME definition, so an
      // unrecognised field searches by name.
      SearchField localFieldName = SearchField.NAME;
      if (field.equals(InstrumentManager.SearchField.Name))
      {
         localFieldName = SearchField.NAME;
      }
      else if (field.equals(InstrumentManager.SearchField.Description))
      {
         localFieldName = SearchField.DESCRIPTION;
      }
      SearchOperator localSearchOperator = operation;
      Criteria c = _query.getCriteria();
      // The filter goes into the same Criteria object that prepareStatement later turns into SQL
      // and binds after the fixed parameters.
      SearchUtil.addCriteria(c, c.createBuilder(), localFieldName
         .getSearchFieldDefinition(), localSearchOperator, value);
   }

   public enum SearchField
   {
	   NAME(new SearchFieldDefinition("name", SearchFieldDefinition.DataType.STRING)),
	   DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));

      private SearchFieldDefinition _searchFieldDefinition;

      SearchField(SearchFieldDefinition searchFieldDefinition)
      {
         _searchFieldDefinition = searchFieldDefinition;
      }

      public SearchFieldDefinition getSearchFieldDefinition()
      {
         return _searchFieldDefinition;
      }
   }

   /**
    * Private Search Query to generate the PreparedStatement
    */
   private static class SearchQuery extends UnmarshallSelectQuery
   {
      /*
       * The user id
       */
      private final Id _userId;

      /**
       * Constructor
       * 
       * @param userId User Id
       */
      public SearchQuery(Id userId)
      {
         _userId = userId;
         DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
         // Registers the template map under alias "t", the alias the FROM clause and the
         // unmarshaller also use.
         qc.registerMap(TEMPLATE_ALIAS, EPortfolioTemplateDbMap.MAP);
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         StringBuilder sb = new StringBuilder();
         // DISTINCT collapses duplicates from the outer join: a public template whose work context
         // has several user rows would otherwise appear once per row.
         sb.append("SELECT DISTINCT ");
         String templateColumns = EPortfolioTemplateDbMap.MAP
            .getSelectColumnListSql(TEMPLATE_ALIAS);
         sb.append(templateColumns);
         sb.append(" FROM ");
         sb.append(EPortfolioTemplateDbMap.MAP.getTableName(TEMPLATE_ALIAS));
         // This entitlement check and the one before binding must agree, because this branch adds
         // the two placeholders that the later branch fills.
         if (!EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled())
         {
            sb.append(" LEFT OUTER JOIN ");
            sb.append(" clp_work_ctx_user ").append(WORK_CONTEXT_USER_ALIAS);
            sb.append(" ON t.work_ctx_pk1 = w.work_ctx_pk1 ");
            sb.append("WHERE (w.user_pk1 = ? ");
            sb.append("OR t.public_ind = ?) ");
            sb.append(" AND (t.parent_pk1 IS NULL ) ");
         }
         else
         {
            // System-view users get no user or public-flag filter, so nothing is bound for this
            // branch.
            sb.append(" WHERE (t.parent_pk1 IS NULL AND t.work_ctx_pk1 IS NOT NULL ) ");
         }
         if (getQuerySupport().containsCriteria())
         {
            sb.append(" AND ");
            sb.append(getQuerySupport().getCriteria().generateSql());
         }

         // Binds follow placeholder order. For example, without system view and with criteria, the
         // user id is 1, 'Y' is 2 and criteria start at 3; with system view, criteria start at 1.
         int bindIndex = 0;
         PreparedStatement stmt = con.prepareStatement(sb.toString());

         if (!EPortfolioTemplateManagerExFactory.getInstance().isSystemViewEntitled())
         {
            Bb5Util.setId(stmt, ++bindIndex, _userId);
            DbUtil.setChar(stmt, ++bindIndex, 'Y');
         }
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
         // then reused for later rows.
         if (_um == null)
         {
            _um = createUnmarshaller();
            _um.init(getContainer(), rst);
         }

         Instrument ePortfolio = (EPortfolioTemplate)_um.unmarshall();

         addResult(ePortfolio);
      }

      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
         return new DbBbObjectMapUnmarshaller(EPortfolioTemplateDbMap.MAP, TEMPLATE_ALIAS);
      }
   }
}
