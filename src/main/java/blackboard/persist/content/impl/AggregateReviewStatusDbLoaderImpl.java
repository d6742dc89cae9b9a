/*
 * Loads per-user review progress for one course in two queries. A count query first finds how many
 * contents in the course are flagged reviewable. A grouped query then counts each user's reviewed
 * contents. Each grouped row becomes an AggregateReviewStatus that carries that user's count, the
 * shared reviewable count and the course id. The count query must run first because its result
 * goes into the grouped query's constructor. Users with no reviewed rows produce no result, since
 * rows come only from the join with course_contents_reviewed.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.AggregateReviewStatus;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.AggregateReviewStatusDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class AggregateReviewStatusDbLoaderImpl extends NewBaseDbLoader<AggregateReviewStatus> implements
        AggregateReviewStatusDbLoader {
    /**
     * Loads aggregate review statuses, one per user, for the reviewable course contents of a course
     * 
     * @param courseId - Id of the course containing the course contents
     * @return - list of AggregateReviewStatus objects
     */
    @Override
    public List<AggregateReviewStatus> loadByCourseId(Id courseId) throws PersistenceException {
        return loadByCourseId(courseId, null);
    }
    
    /**
     * Loads aggregate review statuses, one per user, for the reviewable course contents of a course
     * 
     * @param courseId - Id of the course containing the course contents
     * @param con - Connection to run the query against
     * @return - list of AggregateReviewStatus objects
     */
    @Override
    public List<AggregateReviewStatus> loadByCourseId(Id courseId, Connection con) throws PersistenceException {
        // Runs the count query on its own; its processRow stores the number in the query object,
        // and getReviewableCount reads it back here.
        LoadReviewableCountByCourseIdQuery reviewableQuery = new LoadReviewableCountByCourseIdQuery(courseId);
        _pm.runDbQuery(reviewableQuery, con);

        // Every status in the list gets the same denominator, e.g. 5 reviewable contents and a
        // user with 3 reviewed rows gives ReviewedCount 3 and ReviewableCount 5.
        LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId, reviewableQuery.getReviewableCount());        
        return super.loadList(query, con);
    }
    
    
    /**
     * Grouped query producing one AggregateReviewStatus per users_pk1 found in
     * course_contents_reviewed for the course's reviewable contents.
     */
    private static class LoadByCourseIdQuery extends SelectQuery {
        Id _courseId;
        int _reviewableCount;

        private LoadByCourseIdQuery(Id courseId, int reviewableCount) {
            _courseId = courseId;
            _reviewableCount = reviewableCount;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sql = new StringBuilder();

            // Counts reviewed contents per user; the User Id is created by unmarshalling users_pk1.
            if ( _bbDatabase.isOracle() ) {
                // The Oracle branch joins by listing both tables and putting the join condition in
                // WHERE, while the other branch uses INNER JOIN; both select the same rows.
                sql.append("SELECT ccr.users_pk1 AS users_pk1, COUNT(ccr.users_pk1) AS reviewed_count ");
                sql.append("FROM course_contents cc, course_contents_reviewed ccr ");
                sql.append("WHERE cc.crsmain_pk1=? and cc.reviewable_ind='Y' ");
                sql.append("      and cc.pk1=ccr.course_contents_pk1 ");
                sql.append("GROUP BY ccr.users_pk1");
            }
            else {
                sql.append("SELECT ccr.users_pk1 AS users_pk1, COUNT(ccr.users_pk1) AS reviewed_count ");
                sql.append("FROM course_contents cc INNER JOIN course_contents_reviewed ccr ");
                sql.append("     ON cc.pk1 = ccr.course_contents_pk1 ");
                sql.append("WHERE cc.crsmain_pk1=? and cc.reviewable_ind='Y' ");
                sql.append("GROUP BY ccr.users_pk1");
            }
        
            PreparedStatement stmt = con.prepareStatement( sql.toString() );
            // The course id fills the only placeholder, crsmain_pk1.
            Bb5Util.setId(stmt, 1, _courseId);
            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException {
            AggregateReviewStatus ars = new AggregateReviewStatus();
            ars.getBbAttributes().setInteger("ReviewedCount", DbUtil.getInteger(rst, "reviewed_count"));
            ars.getBbAttributes().setId("UserId", Bb5Util.unmarshallId(rst, "users_pk1", User.DATA_TYPE, getContainer()));
            // The reviewable count comes from the constructor, not from the row, so it is
            // identical across all results of one load.
            ars.getBbAttributes().setInteger("ReviewableCount", _reviewableCount);
            ars.getBbAttributes().setId("CourseId", _courseId);
            addResult(ars);
        }
    }
    
    /**
     * Single-row query whose only output is the reviewable count, exposed through
     * getReviewableCount after it runs.
     */
    private static class LoadReviewableCountByCourseIdQuery extends SelectQuery {
        Id _courseId;
        int _reviewableCount;

        private LoadReviewableCountByCourseIdQuery(Id courseId) {
            _courseId = courseId;
            // -1 stays in place until processRow runs, so it marks a count that was not loaded.
            _reviewableCount = -1;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sql = new StringBuilder();

            // Uses the same crsmain_pk1 and reviewable_ind='Y' filter as LoadByCourseIdQuery, so
            // both counts describe the same set of contents.
            sql.append("select count(pk1) reviewable_count ");
            sql.append("from course_contents  ");
            sql.append("where crsmain_pk1=? and reviewable_ind='Y'");            
             
            PreparedStatement stmt = con.prepareStatement( sql.toString() );
            Bb5Util.setId(stmt, 1, _courseId);
            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException {
            _reviewableCount = DbUtil.getInteger(rst, "reviewable_count");
            // The count is kept in the field and also added as a result, but loadByCourseId reads
            // only the field.
            addResult(_reviewableCount);
        }
        
        protected int getReviewableCount() {
            return _reviewableCount;
        }
    }

}
