/*
 * Lists submitted portfolios for one deployment, together with each submitter's user details and
 * the review date left by a given reviewer. The constructor chooses among all submissions, each
 * user's latest submission per template, or unevaluated submissions, which processRow filters.
 * addCriteria narrows the result by user name fields before the query runs. prepareStatement binds
 * the reviewer id, the submission flag, the deployment id and then any criteria, in that order.
 * processRow turns each kept row into an EPortfolioResponseDetailView.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.user.User;
import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class EPortfolioResponseDetailQuery
{
   /**
    * Valid values for search field.
    */
   public enum SearchField
   {
      USERNAME(new SearchFieldDefinition("UserName", SearchFieldDefinition.DataType.STRING)),
      FIRSTNAME(new SearchFieldDefinition("GivenName", SearchFieldDefinition.DataType.STRING)),
      LASTNAME(new SearchFieldDefinition("FamilyName", SearchFieldDefinition.DataType.STRING));

      private SearchFieldDefinition _searchFieldDefinition;

      /**
       * Constructor method
       * 
       * @param searchFieldDefinition Definition of the search field
       */
      SearchField(SearchFieldDefinition searchFieldDefinition)
      {
         _searchFieldDefinition = searchFieldDefinition;
      }

      /**
       * get the definition of the search field
       * 
       * @return SearchFieldDefinition
       */
      public SearchFieldDefinition getSearchFieldDefinition()
      {
         return _searchFieldDefinition;
      }
   }

   /**
    * Valid values for search type.
    */
   public enum SearchType
   {
      LATEST_SUBMISSION, // get the latest submission of a user for this
      // assessment
      ALL_SUBMISSIONS, // get all submissions for this assessment
      UNEVALUATED_SUBMISSIONS
   }

   private final SearchQuery _query;

   /**
    * Constructor
    * 
    * @param deploymentId
    */
   public EPortfolioResponseDetailQuery(SearchType searchType, Id deploymentId, Id userId)
   {
      // Rejects a null search type and a null or unset deployment or user id; the user id later
      // identifies the reviewer whose review date is joined.
      if (searchType == null || deploymentId == null || !deploymentId.isSet() || userId == null
         || !userId.isSet() )
      {
         throw new IllegalArgumentException();
      }
      _query = new SearchQuery(searchType, deploymentId, userId);
   }

   /**
    * get the SelectQuery that matches criteria that has been added through this
    * SearchQuery
    * 
    * @return select query
    */
   public SelectQuery getQuery()
   {
      return _query;
   }

   /**
    * Add search filter based on criteria
    * 
    * @param field Field to search
    * @param operator Search operation
    * @param value Value to search for
    */
   public void addCriteria(SearchField field, SearchOperator operator, Object value)
   {
      Criteria c = _query.getCriteria();

      // Filters are built against alias "u", which the SearchQuery constructor registers to
      // UserDbMap.MAP, so these fields filter on the joined user row.
      SearchUtil.addCriteria(c, c.createBuilder("u"), field.getSearchFieldDefinition(), operator, value);
   }

   private static class SearchQuery extends UnmarshallSelectQuery
   {
      /**
       * These aliases also appear in the hard-coded join and WHERE text below, so they must match
       * those literals.
       */
      public static final String PORTFOLIO = "p";
      public static final String USERS = "u";
      public static final String PORTFOLIO_REVIEW = "r";
      public static final String DEPLOYMENT_RESPONSE = "d";

      private final Id _deploymentId;
      private final Id _userId;
      /**
       * At most one of these flags is set, chosen from the search type in the constructor.
       */
      private boolean _filterLatest;
      private boolean _filterUnevaluated;

      /**
       * Constructor
       * 
       * @param searchType searchType LATEST_SUBMISSION, ALL_SUBMISSIONS or UNEVALUATED_SUBMISSIONS
       * @param deploymentId
       */
      public SearchQuery(SearchType searchType, Id deploymentId, Id userId)
      {
         if (searchType == null || deploymentId == null || !deploymentId.isSet())
         {
            throw new IllegalArgumentException();
         }
         _deploymentId = deploymentId;
         _userId = userId;
         // LATEST_SUBMISSION sets _filterLatest, UNEVALUATED_SUBMISSIONS sets _filterUnevaluated,
         // and ALL_SUBMISSIONS leaves both false.
         switch (searchType)
         {
            case LATEST_SUBMISSION:
               _filterLatest = true;
               break;
            case ALL_SUBMISSIONS:
               break;
            case UNEVALUATED_SUBMISSIONS:
               _filterUnevaluated = true;
               break;
            default:
               throw new IllegalArgumentException();
         }

         // Register the db maps.
         DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
         // Registers the portfolio and user maps under the aliases that the SQL and the criteria
         // builder use.
         qc.registerMap(PORTFOLIO, PortfolioDbMap.MAP);
         qc.registerMap(USERS, UserDbMap.MAP);
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         StringBuilder sb = new StringBuilder();

         // Fetch all the columns for the associated portfolio
         sb.append("SELECT ");
         String prtflColumns = PortfolioDbMap.SUBMISSION_MAP.getSelectColumnListSql(PORTFOLIO); 
         sb.append(prtflColumns);
         sb.append(", u.pk1 user_pk1, u.firstname, u.lastname, u.user_id, r.dtmodified review_date ");
         sb.append(" FROM ");
         sb.append(PortfolioDbMap.SUBMISSION_MAP.getTableName(PORTFOLIO));
         sb.append(" INNER JOIN ");
         sb.append(UserDbMap.MAP.getTableName(USERS));
         sb.append(" ON p.users_pk1 = u.pk1 ");
         sb.append(" LEFT OUTER JOIN ");
         sb.append(ResponseDbMap.MAP.getTableName(DEPLOYMENT_RESPONSE));
         // The response join is outer, but the WHERE test on d.deployment_pk1 drops rows that have
         // no matching response.
         sb.append(" ON p.response_pk1 = d.pk1 ");
         sb.append(" LEFT OUTER JOIN ");
         // The review join is outer and limited to one reviewer, so a submission that reviewer has
         // not reviewed still appears, with review_date null.
         sb.append(" prtfl_review r");
         sb.append(" ON r.prtfl_pk1 = p.pk1 ");
         sb.append(" AND r.reviewer_pk1 = ? ");

         if (_filterLatest)
         {
            // For the latest-submission search, a derived table holding the highest portfolio pk1
            // per user and template is cross-joined and then matched in the WHERE clause. For
            // example, if a user has portfolios 5 and 9 for one template, only 9 is kept. It adds
            // no placeholders, so the bind order is unchanged.
            sb.append(", ( SELECT MAX ( pk1 ) AS maxpk1, prtfl_tmplt_pk1, users_pk1 ");
            sb.append(" FROM prtfl group by users_pk1, prtfl_tmplt_pk1) maxresults ");
         }

         sb.append(" WHERE p.submission_ind = ? ");
         sb.append(" AND d.deployment_pk1 = ? ");

         if (_filterLatest)
         {
            sb.append(" AND p.users_pk1 = maxresults.users_pk1  ");
            sb.append(" AND p.prtfl_tmplt_pk1 = maxresults.prtfl_tmplt_pk1 ");
            sb.append(" AND p.pk1 = maxresults.maxpk1  ");
         }

         // Add criteria to the query for searching.
         if (getQuerySupport().containsCriteria())
         {
            sb.append(" AND ");
            sb.append(getQuerySupport().getCriteria().generateSql());
         }

         // Placeholders are bound in text order: reviewer id in the review join, 'Y' for
         // submission_ind, then the deployment id, with criteria starting at index 4.
         int bindIndex = 0;

         PreparedStatement stmt = con.prepareStatement(sb.toString());
         Bb5Util.setId(stmt, ++bindIndex, _userId);
         DbUtil.setChar(stmt, ++bindIndex, 'Y');
         Bb5Util.setId(stmt, ++bindIndex, _deploymentId);

         if (getQuerySupport().containsCriteria())
         {
            getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
         }

         return stmt;
      }

      @Override
      protected void processRow(ResultSet rst) throws SQLException, PersistenceException
      {
         boolean removeFromResults = false;

         if (_um == null)
         {
            _um = createUnmarshaller();
            _um.init(getContainer(), rst);
         }

         // The portfolio comes from the submission map columns, while the user is rebuilt by hand
         // from the aliased user columns added to the SELECT list.
         Portfolio portfolio = (Portfolio)_um.unmarshall();
         User user = new User();
         user.setId(Id.generateId(User.DATA_TYPE, rst.getInt("user_pk1")));
         user.setUserName(rst.getString("user_id"));
         user.setFamilyName(rst.getString("lastname"));
         user.setGivenName(rst.getString("firstname"));

         Calendar cal = null;

         // A ConstraintViolationException while reading review_date leaves cal null and keeps the
         // row; when the read succeeds and the search is for unevaluated submissions, the row is
         // dropped.
         try
         {
            cal = DbUtil.getCalendar(rst, "review_date");
            if (_filterUnevaluated)
            {
               removeFromResults = true;
            }
         }
         catch (ConstraintViolationException cve)
         {
            // do nothing, null is fine for Calendar
         }

         if (!removeFromResults)
         {
            EPortfolioResponseDetailView prtflView = new EPortfolioResponseDetailView(user,
               portfolio);
            // The review date may be null, which the view reports as not evaluated.
            prtflView.setReviewDate(cal);

            addResult(prtflView);
         }
      }

      @Override
      protected DbBbObjectMapUnmarshaller createUnmarshaller()
      {
         // Uses SUBMISSION_MAP with alias "p", matching the column list and table in the SELECT,
         // rather than the PortfolioDbMap.MAP registered in the constructor.
         DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(
            PortfolioDbMap.SUBMISSION_MAP, PORTFOLIO);
         return unmarshaller;
      }

   }
}
