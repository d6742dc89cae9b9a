/*
 * Runs a grouped SQL query that lists the submissions under one parent portfolio. Each row carries
 * the submission's count of published reviews, the count of those reviews marked read, and the
 * title of the context its deployment response belongs to. The inner SearchQuery builds and binds
 * the statement, and processRow turns each result row into a PortfolioView. A caller creates the
 * search with a parent portfolio id and then runs the query returned by getQuery.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PortfolioSubmissionSearch {

	private final SearchQuery _query;

	public SelectQuery getQuery() {
		return _query;
	}

	public PortfolioSubmissionSearch(Id portfolioId) {
		_query = new SearchQuery(portfolioId);
	}

	/**
	 * The searchable fields of a portfolio submission: <br>
	 * <br>
	 * 1. submitted flag of portfolio submission <br>
	 * 2. description of portfolio submission <br>
	 */
	public enum SearchField {
		SUBMITTED(new SearchFieldDefinition("isSubmitted", SearchFieldDefinition.DataType.STRING)),
		DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));

		private SearchFieldDefinition _searchFieldDefinition;

		SearchField(SearchFieldDefinition searchFieldDefinition) {
			_searchFieldDefinition = searchFieldDefinition;
		}

		public SearchFieldDefinition getSearchFieldDefinition() {
			return _searchFieldDefinition;
		}
	};

	/**
	 * The alias constants must stay equal to the literal "p.", "r." and "rd." prefixes written
	 * into the SQL text. The constructor registers the submission map under "p", the alias the
	 * hand-written SQL uses for the submission table.
	 */
	private static class SearchQuery extends ContextDiscoveryQuery {
		public static final String PORTFOLIO = "p";
		public static final String PORTFOLIO_REVIEW = "r";
		public static final String PORTFOLIO_READ = "rd";

		private static final String PORTFOLIO_REVIEW_COUNT = "portfolio_review_count";
		private static final String PORTFOLIO_READ_COUNT = "portfolio_read_count";


		private final Id _portfolioId;

		public SearchQuery(Id portfolioId) {
			// The context column passed up is the work context key of the deployment joined as "d"
			// in prepareStatement, so the context lookup depends on that join.
			super("d.work_ctx_pk1");
			// A null id, or an id that is not set, is rejected with IllegalArgumentException
			// before the query is wired up.
			if (portfolioId == null || !portfolioId.isSet()) {
				throw new IllegalArgumentException();
			}
			_portfolioId = portfolioId;

			DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
			qc.registerMap(PORTFOLIO, PortfolioDbMap.SUBMISSION_MAP);
		}

		@Override
		protected Statement prepareStatement(Connection con) throws SQLException {
			StringBuilder sb = new StringBuilder();

			String contextColumn = getContextColumnSql(HierarchyType.ALL);
			String prtflColumns = PortfolioDbMap.SUBMISSION_MAP.getSelectColumnListSql(PORTFOLIO);

			sb.append("SELECT ");
			sb.append(contextColumn);
			sb.append(", ");
			sb.append(prtflColumns);
			// COUNT of a column counts only non-null values, so a submission with no matching
			// review still yields one row with both counts at 0. Example: 3 published reviews, 2
			// of them read, give three joined rows, so COUNT(r.pk1) = 3 and COUNT(rd.pk1) = 2.
			sb.append(", COUNT(rd.pk1) AS ");
			sb.append(PORTFOLIO_READ_COUNT);
			sb.append(", COUNT(r.pk1) AS ");
			sb.append(PORTFOLIO_REVIEW_COUNT);
			sb.append(" FROM ");
			sb.append(PortfolioDbMap.SUBMISSION_MAP.getTableName(PORTFOLIO));
			sb.append(" LEFT OUTER JOIN ").append( "prtfl_review" ).append(" ").append(
					PORTFOLIO_REVIEW);
			sb.append(" ON ").append(PORTFOLIO_REVIEW).append(".prtfl_pk1 = ");
			sb.append(PORTFOLIO).append(".pk1 ");
			// The published test sits in the ON clause, so unpublished reviews drop out of the
			// counts while submissions with none published are kept.
			sb.append(" AND ").append(PORTFOLIO_REVIEW).append(".published_ind = ? ");
			sb.append(" LEFT OUTER JOIN ").append( "prtfl_review" ).append(" ").append(
					PORTFOLIO_READ);
			// This join matches the same review row by its own key and keeps it only when read_ind
			// is 'Y', so the read count never exceeds the review count.
			sb.append(" ON ").append(PORTFOLIO_READ).append(".pk1 = ");
			sb.append(PORTFOLIO_REVIEW).append(".pk1 ");
			sb.append(" AND ").append(PORTFOLIO_READ).append(".read_ind = 'Y' ");
			
			// The outer joins keep submissions that have no response or deployment; such rows
			// carry a null context key.
			sb.append(" LEFT OUTER JOIN deployment_response dr");
			sb.append(" ON dr.pk1 = p.response_pk1 ");
			sb.append(" LEFT OUTER JOIN deployment d");
			sb.append(" ON d.pk1 = dr.deployment_pk1 ");

			sb.append(getJoinSql());
			sb.append(" WHERE p.parent_pk1 = ? ");			
			sb.append(" AND p.submission_ind = ? ");

			// append criteria if exists
			if (getQuerySupport().containsCriteria()) {
				sb.append(" AND ");
				sb.append(getQuerySupport().getCriteria().generateSql());
			}

			sb.append(" GROUP BY "); // group by all columns in prtfl row
			// Every non-aggregate select column must appear in GROUP BY, so the alias is stripped
			// from the context column. Text ending in "x context_string " becomes "x ".
			sb.append(contextColumn.replaceFirst(" context_string $", " "));
			sb.append(", ");
			// Drops the alias from each "expression alias" item and keeps the commas: "p.pk1
			// pk1,p.title title" becomes "p.pk1,p.title". An item with no space is left unchanged.
			sb.append(prtflColumns.replaceAll("([^,]+) ([^,]+)(,?)", "$1$3"));

			// Binds follow the order of the placeholders written above: published flag 1, parent
			// id 2, submitted flag 3, then the criteria from 4 onward.
			int bindIndex = 0;
			PreparedStatement stmt = con.prepareStatement(sb.toString());
			DbUtil.setChar(stmt, ++bindIndex, 'Y'); // bind for published reviews
			Bb5Util.setId(stmt, ++bindIndex, _portfolioId);

			DbUtil.setChar(stmt, ++bindIndex, 'Y'); // bind for submitted portfolios

			if (getQuerySupport().containsCriteria()) {
				getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
			}
			return stmt;
		}

		@Override
		protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
			// The unmarshaller is created and initialised from the first row's result set, then
			// reused for every later row.
			if (_um == null) {
				_um = createUnmarshaller();
				_um.init(getContainer(), rst);
			}

			PortfolioView prtflView = new PortfolioView();
			Portfolio portfolio = (Portfolio) _um.unmarshall();
			prtflView.setReviewCount(rst.getInt(PORTFOLIO_REVIEW_COUNT));
			prtflView.setReadCount(rst.getInt(PORTFOLIO_READ_COUNT));
			prtflView.setName(portfolio.getTitle());
			prtflView.setSubmittedDate(portfolio.getSubmittedDate());

			ContextInformation ci = getContextInformation(rst);
			
			// A row whose context cannot be resolved gets an empty context title instead of null.
			prtflView.setSubmissionContext(ci == null ? "" : ci.getTitle());
			prtflView.setPortfolioId(portfolio.getId());
			this.addResult(prtflView);
		}

		@Override
		protected DbUnmarshaller createUnmarshaller() {
			return new DbBbObjectMapUnmarshaller(PortfolioDbMap.SUBMISSION_MAP, PORTFOLIO);
		}

	}

}
