/*
 * Lists the evidence areas submitted under one deployment, each paired with its submitting user
 * and the review date left by a given reviewer. The caller picks a SearchType and may add
 * user-name criteria before running the query returned by getQuery. The inner query turns the type
 * into two filter flags that shape both the SQL and the row handling. Each row becomes an
 * EvidenceAreaResponseDetailView holding a User built from the joined user columns.
 */
package blackboard.platform.evidencearea.service;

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
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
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

public class EvidenceAreaResponseDetailQuery {
    private final SearchQuery _query;

    public SelectQuery getQuery() {
        return _query;
    }

    /**
     * The wrapper insists on a set user id; the inner SearchQuery only checks the deployment id,
     * so this constructor is where the reviewer id is guaranteed.
     */
    public EvidenceAreaResponseDetailQuery(SearchType searchType, Id deploymentId, Id userId) {
        if (searchType == null || deploymentId == null || !deploymentId.isSet() || userId == null || !userId.isSet()) {
            throw new IllegalArgumentException();
        }

        _query = new SearchQuery(searchType, deploymentId, userId);
    }

    /**
     * Criteria are built against alias u, the registered user map, so the field definition names
     * resolve as user properties; for example LASTNAME filters on FamilyName. The generated SQL is
     * appended to the WHERE clause, and its binds follow the three fixed ones.
     */
    public void addCriteria(SearchField field, SearchOperator operator, Object value) {
        final Criteria c = _query.getCriteria();

        SearchUtil.addCriteria(c,
                c.createBuilder(SearchQuery.USERS),
                field.getSearchFieldDefinition(),
                operator,
                value);
    }

    /**
     * LATEST_SUBMISSION keeps only each user's newest submission per template,
     * UNEVALUATED_SUBMISSIONS drops rows this reviewer has reviewed, and ALL_SUBMISSIONS applies
     * neither filter.
     */
    public enum SearchType {
        LATEST_SUBMISSION, ALL_SUBMISSIONS, UNEVALUATED_SUBMISSIONS
    }

    public enum SearchField {
        USERNAME  (new SearchFieldDefinition("UserName", SearchFieldDefinition.DataType.STRING)),
        FIRSTNAME (new SearchFieldDefinition("GivenName", SearchFieldDefinition.DataType.STRING)),
        LASTNAME  (new SearchFieldDefinition("FamilyName", SearchFieldDefinition.DataType.STRING));

        private SearchFieldDefinition _searchFieldDefinition;

        SearchField(SearchFieldDefinition searchFieldDefinition) {
            _searchFieldDefinition = searchFieldDefinition;
        }

        public SearchFieldDefinition getSearchFieldDefinition() {
            return _searchFieldDefinition;
        }
    }

    private static class SearchQuery extends UnmarshallSelectQuery {
        public static final String EVIDENCE_AREA = "e";
        public static final String USERS = "u";
        public static final String EVIDENCE_AREA_REVIEW = "r";
        public static final String DEPLOYMENT_RESPONSE = "d";

        private final Id _deploymentId;
        private final Id _userId;

        /**
         * At most one flag is set, and only by the constructor's switch; _filterLatest changes the
         * SQL, while _filterUnevaluated is applied row by row in processRow.
         */
        private boolean _filterLatest;
        private boolean _filterUnevaluated;

        public SearchQuery(SearchType searchType, Id deploymentId, Id userId) {
            if (searchType == null || deploymentId == null || !deploymentId.isSet()) {
                throw new IllegalArgumentException();
            }

            _deploymentId = deploymentId;
            _userId = userId;

            switch (searchType) {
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

            // Registering alias u with the user map lets criteria added through addCriteria
            // generate SQL against the joined users table.
            DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
            qc.registerMap(EVIDENCE_AREA, EvidenceAreaDbMap.MAP);
            qc.registerMap(USERS, UserDbMap.MAP);
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");

            final String eaColumns = EvidenceAreaDbMap.MAP.getSelectColumnListSql(EVIDENCE_AREA);
            sb.append(eaColumns);

            // These user columns are renamed or listed by name so processRow can read them back as
            // user_pk1, user_id, firstname, lastname and review_date.
            sb.append(", u.pk1 user_pk1, u.firstname, u.lastname, u.user_id, r.dtmodified review_date ");

            sb.append(" FROM ");
            sb.append(EvidenceAreaDbMap.MAP.getTableName(EVIDENCE_AREA));
            sb.append(" INNER JOIN ");
            sb.append(UserDbMap.MAP.getTableName(USERS));
            sb.append(" ON e.users_pk1 = u.pk1 ");
            sb.append(" LEFT OUTER JOIN ");
            sb.append(ResponseDbMap.MAP.getTableName(DEPLOYMENT_RESPONSE));
            sb.append(" ON e.response_pk1 = d.pk1 ");
            sb.append(" LEFT OUTER JOIN ");
            sb.append(" evdnc_review r");
            sb.append(" ON r.evdnc_pk1 = e.pk1 ");
            // The reviewer is bound in the ON clause, not the WHERE clause, so an area this
            // reviewer has not reviewed still appears, with a null review_date.
            sb.append(" AND r.reviewer_pk1 = ? ");

            // This derived table gives the newest submission date per user and template. It is
            // comma-joined after the outer joins and tied to e in the WHERE clause below.
            if (_filterLatest) {
                sb.append(", ( SELECT MAX ( submission_date ) AS maxdate, evdnc_tmplt_pk1, users_pk1 ");
                sb.append(" FROM evdnc group by users_pk1, evdnc_tmplt_pk1) maxresults ");
            }

            sb.append(" WHERE e.submission_ind = ? ");
            // Because this test is on the outer-joined response table, an area with no response
            // row gets a null here and is excluded, so only areas linked to a response of this
            // deployment return.
            sb.append(" AND d.deployment_pk1 = ? ");

            // An area is kept only when its template, user and submission date match the newest
            // entry for that user and template; equal maximum dates would let more than one row
            // through.
            if (_filterLatest) {
                sb.append(" AND e.evdnc_tmplt_pk1 = maxresults.evdnc_tmplt_pk1 ");
                sb.append(" AND e.submission_date = maxresults.maxdate  ");
                sb.append(" AND e.users_pk1 = maxresults.users_pk1  ");
                sb.append(" AND e.parent_pk1 is not null");
            }

            if (getQuerySupport().containsCriteria()) {
                sb.append(" AND ");
                sb.append(getQuerySupport().getCriteria().generateSql());
            }

            // Binding order matches the placeholders: 1 is the reviewer in the review join, 2 is
            // the submission flag Y, and 3 is the deployment id.
            int bindIndex = 0;
            PreparedStatement stmt = con.prepareStatement(sb.toString());
            //set reviewer id for review subquery join
            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _userId);

            ++bindIndex;
            DbUtil.setChar(stmt, bindIndex, 'Y');

            ++bindIndex;
            Bb5Util.setId(stmt, bindIndex, _deploymentId);

            if (getQuerySupport().containsCriteria()) {
                // Criteria binds start at 4, right after the three fixed parameters.
                getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
            }

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            boolean removeFromResults = false;

            if (_um == null) {
                _um = createUnmarshaller();
                _um.init(getContainer(), rst);
            }

            EvidenceArea ea = (EvidenceArea) _um.unmarshall();

            // The user is rebuilt from the joined columns alone, holding only id, user name and
            // names, with no separate load.
            User user = new User();
            user.setId(Id.generateId(User.DATA_TYPE, rst.getInt("user_pk1")));
            user.setUserName(rst.getString("user_id"));
            user.setFamilyName(rst.getString("lastname"));
            user.setGivenName(rst.getString("firstname"));

            Calendar cal = null;
            // Reading a review date that succeeds marks the row as reviewed, so the unevaluated
            // filter drops it. When reading review_date throws ConstraintViolationException, the
            // row is kept with a null date.
            try {
                cal = DbUtil.getCalendar(rst, "review_date");
                if (_filterUnevaluated) {
                    removeFromResults = true;
                }
            } catch(ConstraintViolationException cve ) {
                // Expect not reviewed items when not filtering
            }

            // A kept row carries the review date or null, which the view turns into isEvaluated
            // and its display string.
            if (!removeFromResults) {
                EvidenceAreaResponseDetailView eaView = new EvidenceAreaResponseDetailView(user, ea);
                eaView.setReviewDate(cal);
                addResult(eaView);
            }
        }

        @Override
        protected DbBbObjectMapUnmarshaller createUnmarshaller() {
            DbBbObjectMapUnmarshaller unmarshaller = new DbBbObjectMapUnmarshaller(EvidenceAreaDbMap.MAP, EVIDENCE_AREA);
            return unmarshaller;
        }
    }
}
