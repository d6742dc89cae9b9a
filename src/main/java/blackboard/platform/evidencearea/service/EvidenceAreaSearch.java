/*
 * Lists a user's own top-level evidence areas together with counts of their submissions, published
 * reviews, read reviews and portfolio links. Callers create it for a user, may add title or
 * description criteria and set a FilterOption, then run the query returned by getQuery. The inner
 * query reads the outer filter option when it builds its SQL, appends any criteria, and binds the
 * user id first and criteria after. Each row becomes an EvidenceAreaView carrying the unmarshalled
 * area and the four counts.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;
import blackboard.util.SearchUtil.SearchFieldDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This class allows for evidence areas to be unmarshalled from a query. To construct a query, create an object of
 * this class and setup the search query via criteria.
 */
public class EvidenceAreaSearch {
    /**
     * The filter option defaults to ALL, which adds no condition.
     */
    private final SearchQuery _query;
    private FilterOption _filterOption = FilterOption.ALL;

    public SelectQuery getQuery() {
        return _query;
    }

    public EvidenceAreaSearch(Id userId) {
        _query = new SearchQuery(userId);
    }

    /**
     * Criteria are built against alias e, which maps to the list view map, so TITLE and
     * DESCRIPTION resolve as evidence area properties.
     */
    public void addCriteria(SearchField field, SearchOperator operator, Object value) {
        final Criteria c = _query.getCriteria();

        SearchUtil.addCriteria(c,
                c.createBuilder(SearchQuery.EVIDENCE_AREA),
                field.getSearchFieldDefinition(),
                operator,
                value);
    }

    /**
     * The option is read only when the statement is prepared, so it must be set before the query
     * runs.
     */
    public void setFilterOption(FilterOption filterOption) {
        if (_filterOption == null) {
            throw new IllegalArgumentException();
        }

        _filterOption = filterOption;
    }

    /**
     * getLabel looks up the key filter_option.<NAME>.label in the clp_evidencearea bundle; for
     * SHOW_PENDING, for example, that is filter_option.SHOW_PENDING.label.
     */
    public enum FilterOption {
        ALL, HIDE_SUBMITTED, HIDE_REVIEWED, SHOW_SUBMITTED, SHOW_REVIEWED, SHOW_PENDING, HIDE_PENDING;

        public String getName() {
            return name();
        }

        public String getLabel() {
            return BundleManagerFactory.getInstance().getBundle(
                    "clp_evidencearea").getString("filter_option." + name() + ".label");
        }
    }

    public enum SearchField {
        TITLE(new SearchFieldDefinition("title", SearchFieldDefinition.DataType.STRING)),
        DESCRIPTION(new SearchFieldDefinition("description", SearchFieldDefinition.DataType.STRING));

        private SearchFieldDefinition _searchFieldDefinition;

        SearchField(SearchFieldDefinition searchFieldDefinition) {
            _searchFieldDefinition = searchFieldDefinition;
        }

        public String getName() {
            return name();
        }

        public SearchFieldDefinition getSearchFieldDefinition() {
            return _searchFieldDefinition;
        }
    }

    /**
     * The query is a non-static inner class so that prepareStatement can read the enclosing
     * search's _filterOption.
     */
    private class SearchQuery extends UnmarshallSelectQuery {
        public static final String EVIDENCE_AREA = "e";
        private final Id _userId;

        public SearchQuery(Id userId) {
            if ((userId == null) || (!userId.isSet())) {
                throw new IllegalArgumentException();
            }

            _userId = userId;

            DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
            // The same list view map registered here supplies the select columns and the
            // unmarshaller, so criteria, columns and unmarshalling all agree on alias e.
            qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.LIST_VIEW_MAP);
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sb = new StringBuilder();

            /***************************** SELECT *******************************/
            sb.append(" SELECT ");
            final String eaColumns = EvidenceAreaDbMap.LIST_VIEW_MAP.getSelectColumnListSql(EVIDENCE_AREA);
            sb.append(eaColumns);
            // The outer-joined aggregates are null for areas with no matching children, and the
            // CASE expressions turn that into 0 so every count column holds a number.
            sb.append("    , CASE WHEN es.submission_count IS NULL THEN 0 ELSE es.submission_count END AS " +
                    "submission_count " +
                    "    , CASE WHEN er1.review_count IS NULL THEN 0 ELSE er1.review_count END AS review_count " +
                    "    , CASE WHEN er2.read_count IS NULL THEN 0 ELSE er2.read_count END AS read_count " +
                    "    , ");
            // The null-to-zero function is NVL on Oracle and ISNULL otherwise. The subquery counts
            // portfolio links to the area itself or to any child whose parent_pk1 is the area.
            sb.append(getBbDatabase().isOracle() ? "NVL" : "ISNULL");
            sb.append("((SELECT COUNT(*) AS portfolio_count " +
                    "                FROM evdnc epv " +
                    "                INNER JOIN prtfl_evdnc epa ON epa.evdnc_pk1 = epv.pk1 " +
                    "                WHERE epv.pk1 = e.pk1 OR epv.parent_pk1 = e.pk1), 0) AS portfolio_count ");

            sb.append("  FROM evdnc e ");
            // Counts child areas with a submission date, grouped by parent; an area with no
            // submitted child gets no row and so a null count.
            sb.append("  LEFT OUTER JOIN ( " +
                    "    SELECT parent_pk1, COUNT(*) AS submission_count " +
                    "      FROM evdnc " +
                    "      WHERE submission_date IS NOT NULL " +
                    "      GROUP BY parent_pk1 " +
                    "      ) es ON es.parent_pk1 = e.pk1 ");
            // Counts published reviews that are not self reviews on submitted children. These
            // counts drive the instant evaluation rule and the REVIEWED and PENDING filters.
            sb.append("  LEFT OUTER JOIN ( " +
                    "    SELECT erv.parent_pk1, COUNT(*) AS review_count " +
                    "      FROM evdnc erv " +
                    "      INNER JOIN evdnc_review era ON era.evdnc_pk1 = erv.pk1 " +
                    "      WHERE era.self_review_ind = 'N' " +
                    "        AND era.published_ind = 'Y' " +
                    "        AND erv.submission_ind  = 'Y'" +
                    "      GROUP BY erv.parent_pk1 " +
                    "      ) er1 ON er1.parent_pk1 = e.pk1 ");
            // Uses the same conditions as review_count but only counts reviews marked read, so
            // read_count never exceeds review_count.
            sb.append("  LEFT OUTER JOIN ( " +
                    "    SELECT erv.parent_pk1, COUNT(*) AS read_count " +
                    "      FROM evdnc erv " +
                    "      INNER JOIN evdnc_review era ON era.evdnc_pk1 = erv.pk1 " +
                    "      WHERE era.self_review_ind = 'N' " +
                    "        AND era.published_ind = 'Y' " +
                    "        AND era.read_ind = 'Y' " +
                    "        AND erv.submission_ind  = 'Y'" +
                    "      GROUP BY erv.parent_pk1 " +
                    "      ) er2 ON er2.parent_pk1 = e.pk1 ");

            // Only the user's top-level areas, those with no parent, are listed. An area whose
            // instant_eval_ind is not N is shown only once it has at least one published review.
            sb.append("  WHERE e.users_pk1 = ? AND e.parent_pk1 IS NULL " +
                    "  AND (e.instant_eval_ind = 'N' OR er1.review_count > 0) ");

            // The HIDE filters test IS NULL, which is the same as a zero count because the
            // aggregates only produce rows with counts of 1 or more. An area is pending when it
            // has been submitted but has no published review yet.
            switch (_filterOption) {
                case HIDE_SUBMITTED:
                    sb.append(" AND es.submission_count IS NULL ");
                    break;
                case HIDE_REVIEWED:
                    sb.append(" AND er1.review_count IS NULL ");
                    break;
                case SHOW_SUBMITTED:
                    sb.append(" AND es.submission_count > 0 ");
                    break;
                case SHOW_REVIEWED:
                    sb.append(" AND er1.review_count > 0 ");
                    break;
                case SHOW_PENDING:
                    sb.append(" AND es.submission_count > 0 AND er1.review_count IS NULL ");
                    break;
                case HIDE_PENDING:
                    sb.append(" AND (es.submission_count IS NULL OR er1.review_count > 0) ");
                    break;
                default:
                    break;
            }

            // Criteria SQL is ANDed after the filter conditions, so it narrows every filter
            // option.
            if (getQuerySupport().containsCriteria()) {
                sb.append(" AND ");
                sb.append(getQuerySupport().getCriteria().generateSql());
            }

            // Only the user id is a fixed placeholder, so the criteria binds start at index 2.
            PreparedStatement stmt = con.prepareStatement(sb.toString());
            int bindIndex = 0;

            // for my evidence area
            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _userId);

            // search query criteria
            if (getQuerySupport().containsCriteria()) {
                getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            // The unmarshaller is built and initialised against the result set on the first row,
            // then reused for later rows.
            if (_um == null) {
                _um = createUnmarshaller();
                _um.init(getContainer(), rst);
            }

            // The count columns are read by the aliases given in the SELECT; the null-to-zero
            // handling there makes getInt return real counts, not a default for null.
            EvidenceAreaView eaView = new EvidenceAreaView();
            eaView.setEvidenceArea((EvidenceArea) _um.unmarshall());
            eaView.setPortfolioCount(rst.getInt("portfolio_count"));
            eaView.setSubmissionCount(rst.getInt("submission_count"));
            eaView.setReviewCount(rst.getInt("review_count"));
            eaView.setReadCount(rst.getInt("read_count"));

            addResult(eaView);
        }

        @Override
        protected DbUnmarshaller createUnmarshaller() {
            return new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.LIST_VIEW_MAP, EVIDENCE_AREA);
        }
    }
}
