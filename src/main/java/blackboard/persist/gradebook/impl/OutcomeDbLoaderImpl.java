/*
 * Loads gradebook Outcome objects from the database, each with its attempts and outcome definition
 * attached, through five private SelectQuery subclasses. Each public load method builds one of
 * these queries and hands it, with an optional Connection, to the inherited loadObject or
 * loadList. A query's prepareStatement selects the outcome, definition and attempt columns under
 * the aliases O, OD and A and binds the ids. Its processRow then runs once per result row: on the
 * first row it creates one unmarshaller per alias, and on each row it attaches that row's attempt
 * and definition to the matching Outcome. The attempt table is outer-joined, so an outcome with no
 * attempts still yields a row; four of the queries return one row per attempt and fold those rows
 * back into a single Outcome. The batch method runs the per-definition query several times and
 * filters the combined list in memory.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.ListFilter;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FilteredList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every load call builds a new query object, so the per-row state a query keeps (unmarshallers,
 * outcome maps, the cached outcome) is never shared between calls or threads.
 */
public class OutcomeDbLoaderImpl
    extends NewBaseDbLoader<Outcome>
    implements OutcomeDbLoader
{


    public OutcomeDbLoaderImpl()
    {

    }

    @Override
    public Outcome loadById(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        // Passes a null connection to the two-argument overload, which forwards whatever
        // connection it is given to loadObject; the other single-argument overloads below follow
        // the same pattern.
        return loadById(id, null);
    }

    @Override
    public Outcome loadById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        LoadByIdQuery query = new LoadByIdQuery(id);
        // LoadByIdQuery calls addResult only on its first row, so however many attempt rows come
        // back, loadObject sees one result.
        Outcome outcome = super.loadObject(query, con);
        return outcome;
    }

    @Override
    public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByOutcomeDefinitionId(outcomeDefinitionId, null);
    }

    @Override
    public List<Outcome> loadByOutcomeDefinitionIdOnlyStudents(Id outcomeDefinitionId, boolean onlyStudent)
        throws KeyNotFoundException, PersistenceException
    {
        // The flag adds a join to course_users restricted to role 'S'; with false the SQL is the
        // same as in loadByOutcomeDefinitionId. This method has no Connection overload, so it
        // always passes null.
        LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId, onlyStudent);
        List<Outcome> outcomes = super.loadList(query, null);
        return outcomes;
    }

    @Override
    public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // The one-argument constructor leaves the student-only flag false, so outcomes for every
        // course user of the definition are returned.
        LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionId);
        List<Outcome> outcomes = super.loadList(query, con);
        return outcomes;
    }


    @Override
    public List<Outcome> loadByCourseUserId(Id courseUserId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByCourseUserId(courseUserId, null);
    }

    @Override
    public List<Outcome> loadByCourseUserId(Id courseUserId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        LoadByCourseUserIdQuery query = new LoadByCourseUserIdQuery(courseUserId);
        List<Outcome> outcomes = super.loadList(query, con);
        return outcomes;
    }

    @Override
    public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByOutcomeDefinitionIdAndCourseUserId(outcomeDefinitionId, courseUserId, null);
    }

    @Override
    public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        LoadByOutcomeDefinitionIdAndCourseUserIdQuery query = new LoadByOutcomeDefinitionIdAndCourseUserIdQuery(outcomeDefinitionId, courseUserId);
        Outcome outcome = super.loadObject(query, con);
        return outcome;
    }

    @Override
    public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(final List<Id> outcomeDefinitionIds, final List<Id> courseUserIds)
        throws PersistenceException
    {
        return loadByOutcomeDefinitionIdsAndCourseUserIds(outcomeDefinitionIds, courseUserIds, null);
    }

    @Override
    public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(final List<Id> outcomeDefinitionIds,
                                                                    final List<Id> courseUserIds, final Connection con)
        throws PersistenceException
    {
        // Runs one query per definition id and concatenates the results. An empty id list runs no
        // query and ends with an empty list, and a repeated id is queried again, so its outcomes
        // appear twice.
        List<Outcome> outcomes = new ArrayList<Outcome>();
        int iMax = outcomeDefinitionIds.size();
        for (int i = 0; i < iMax; i++)
        {
            LoadByOutcomeDefinitionIdQuery query = new LoadByOutcomeDefinitionIdQuery(outcomeDefinitionIds.get(i));
            outcomes.addAll(super.loadList(query, con));
        }

        // The course user ids go into a HashSet so each filter check is a hash lookup and
        // duplicate ids collapse. Example: definitions [D1, D2] with 30 outcomes each and
        // courseUserIds [U1] load 60 outcomes, and only those whose course membership id equals U1
        // are kept.
        final Set<Id> courseMembershipIds = new HashSet<Id>(courseUserIds);
        ListFilter filter = new ListFilter()
        {
            @Override
            protected boolean passesFilter(Object element)
            {
                // Matches on getCourseMembershipId, so the ids in courseUserIds must be course
                // membership ids. An empty courseUserIds list lets no outcome through.
                return courseMembershipIds.contains(((Outcome) element).getCourseMembershipId());
            }
        };

        return (new FilteredList<Outcome>(outcomes, filter)).apply();
    }

    @Override
    public List<Outcome> loadByCategoryFilterIdAndCourseId(final Id categoryFilterId, final Id courseId)
        throws PersistenceException
    {
        // Passes null for the connection. The query constructor throws IllegalArgumentException
        // when courseId is not set, before any SQL is built.
        LoadByCategoryFilterIdAndCourseId query = new LoadByCategoryFilterIdAndCourseId(categoryFilterId, courseId);
        List<Outcome> outcomes = super.loadList(query, null);
        return outcomes;
    }

    /*
     * This class provides an SQL ResultSet processor that returns an in-memory
     * Outcome object populated with all database data.
     * In general, there is only one Result object in the list.
     */
    private static class LoadByIdQuery
        extends SelectQuery
    {
        /**
         * _id fills the only placeholder. _outcome holds the single Outcome built from the first
         * row, so later rows (one for each further attempt) attach to it instead of creating new
         * objects.
         */
        Id _id = null;
        Outcome _outcome = null;
        /**
         * The three unmarshallers are created on the first processRow call, because they need the
         * ResultSet to initialise, and are then reused for every later row of the same execution.
         */
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;


        public LoadByIdQuery(Id id)
        {
            _id = id;
        }


        @Override
        protected Statement prepareStatement(Connection con)
            throws SQLException
        {
            // setup column list to select outcome and optionally the attempt (if one exists)
            StringBuilder sqlColumns = new StringBuilder();
            // The alias given here to each column list is also given to the matching unmarshaller
            // in processRow, so the two must be changed together.
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuilder sqlTables = new StringBuilder();

            StringBuilder sql = new StringBuilder();
            // Oracle gets the (+) outer join in the WHERE clause, and other databases get an ANSI
            // left join. Both keep an outcome that has no attempts, as one row with empty attempt
            // columns.
            if (getBbDatabase().isOracle()) {
                // old way Oracle (+) outer join syntax
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O" + ", ");
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");

                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.pk1 = ? and ");
                // The (+) marks the attempt side as optional; making this an ordinary equality
                // would drop outcomes that have no attempts.
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                // Rows come back ordered by attempt modification date, so processRow calls
                // addAttempt in that order.
                sql.append(" order by A.date_modified");
            } else {
                // new way SQL JOIN syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                // O must come directly before the left join because the ON clause can refer only
                // to tables inside that join, so OD is linked through the WHERE condition instead.
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            // create PreparedStatement to return
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // set the parameters
            Bb5Util.setId(stmt, 1, _id);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
            throws SQLException, PersistenceException
        {
            // set up the unmarshallers for outcome definition, outcome and attempt
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP,"OD");
                _outcomeDefinitionUnmarshaller.init(this.getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(this.getContainer(), rst);

            }
            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(this.getContainer(), rst);
            }

            // Get the top level object and add it to persist
            if (null == _outcome)
            {
                // Only the first row builds and registers the Outcome. The outcome columns repeat
                // on every joined row, so later rows go straight to attaching their attempt.
                _outcome = (Outcome) _outcomeUnmarshaller.unmarshall();

                this.addResult(_outcome);
            }

            // See if the attempt object exists and add it to the outcome object
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            // On the row produced for an outcome without attempts the attempt columns are empty,
            // and this null check stops that row from adding an attempt.
            if (null != attempt)
            {
                _outcome.addAttempt(attempt);
            }

            // See if the outcome definition exists and add it to the outcome object
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                _outcome.addOutcomeDefinition(outcomeDef);
            }

            return;
        }
    }


    /*
     * This class provides an SQL ResultSet processor that returns in-memory
     * Outcome objects populated with all database data, one per outcome
     * of the given outcome definition.
     */
    private static class LoadByOutcomeDefinitionIdQuery
        extends SelectQuery
    {
        Id _outcomeDefinitionId = null;
        /**
         * _outcomeMap keys each Outcome by id, so that rows for the same outcome (one per attempt)
         * lead to a single result, and later rows can find the stored instance.
         */
        Map<Id, Outcome> _outcomeMap = null;
        boolean _onlyStudents = false;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        public LoadByOutcomeDefinitionIdQuery(Id outcomeDefinitionId)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            // Both constructors create the map, so processRow can use it without a null check.
            _outcomeMap = new HashMap<Id, Outcome>();
        }

        public LoadByOutcomeDefinitionIdQuery(Id outcomeDefinitionId, boolean onlyStudents)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            _outcomeMap = new HashMap<Id, Outcome>();
            _onlyStudents = onlyStudents;
        }

        @Override
        protected Statement prepareStatement(Connection con)
            throws SQLException
        {
            // setup column list to select outcome and optionally the attempt (if one exists)
            StringBuilder sqlColumns = new StringBuilder();
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuilder sqlTables = new StringBuilder();

            StringBuilder sql = new StringBuilder();

            if (this.getBbDatabase().isOracle()) {
                // old way Oracle (+) outer join syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O" + ", ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());

                // In the Oracle branch course_users is added to the comma-separated table list;
                // its join condition and the role test are appended after the outcome conditions
                // below.
                if (_onlyStudents ) {
                    sql.append(" , course_users cu ");
                }
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1 ");
                // Together with the extra table, these conditions drop outcomes whose course user
                // row is missing as well as those whose role is not 'S'.
                if (_onlyStudents ) {
                    sql.append(" and O.course_users_pk1 = cu.pk1  ");
                    sql.append(" and cu.role = 'S' ");
                }

                sql.append(" order by A.date_modified");
            } else {
                // new way SQL JOIN syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                if (_onlyStudents ) {
                    // Here course_users is inner-joined after the attempt left join, so the same
                    // outcomes are dropped as in the Oracle branch.
                    sql.append(" inner join course_users cu on ");
                    sql.append(" O.course_users_pk1 = cu.pk1  ");
                }
                sql.append(" where O.gradebook_main_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1 ");
                if (_onlyStudents ) {
                    sql.append(" and cu.role = 'S' ");
                }
                sql.append(" order by A.date_modified");
            }
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByOutcomeDefinitionIdQuery is =" + sql.toString());

            // create PreparedStatement to return
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // set the parameters
            Bb5Util.setId(stmt, 1, _outcomeDefinitionId);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
            throws SQLException, PersistenceException
        {
            // set up the unmarshallers for outcome definition, outcome and attempt
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP,"OD");
                _outcomeDefinitionUnmarshaller.init(this.getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(this.getContainer(), rst);

            }

            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(this.getContainer(), rst);
            }

            // Get the outcome object and add it to persist if not already exists
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            // The first row for an outcome id stores and registers that instance. Later rows for
            // the same id unmarshall a fresh copy that is not added to the results.
            if (!_outcomeMap.containsKey(outcome.getId())) 
            {
                _outcomeMap.put(outcome.getId(), outcome);
                this.addResult(outcome);
            }

            // See if the attempt object exists and add it to the outcome object
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                // The attempt is looked up in the map by its own outcome id rather than through
                // the row's outcome, so it reaches the stored instance even when this row produced
                // a fresh copy.
                _outcomeMap.get(attempt.getOutcomeId()).addAttempt(attempt);
            }

            // See if the outcome definition exists and add it to the outcome object
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                // When an attempt is present, the definition goes to the stored outcome found
                // through that attempt. When there is none, the left join produced a single row
                // for this outcome, so the instance just unmarshalled is the one stored in the
                // map.
                if (attempt != null) {
                    _outcomeMap.get(attempt.getOutcomeId()).addOutcomeDefinition(outcomeDef);
                }
                else {
                    outcome.addOutcomeDefinition(outcomeDef);
                }
            }

            return;
        }
    }
    /*
     * This class provides an SQL ResultSet processor that returns in-memory
     * Outcome objects populated with all database data, one per outcome
     * of the given course user.
     */
    private static class LoadByCourseUserIdQuery
        extends SelectQuery
    {
        Id _courseUserId = null;
        /**
         * _outcomeMap merges each outcome's per-attempt rows into the first instance seen for that
         * id.
         */
        Map<Id, Outcome> _outcomeMap = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;


        public LoadByCourseUserIdQuery(Id courseUserId)
        {
            _courseUserId = courseUserId;
            _outcomeMap = new HashMap<Id, Outcome>();
        }


        @Override
        protected Statement prepareStatement(Connection con)
            throws SQLException
        {
            // setup column list to select outcome and optionally the attempt (if one exists)
            StringBuilder sqlColumns = new StringBuilder();
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuilder sqlTables = new StringBuilder();

            StringBuilder sql = new StringBuilder();
            if (getBbDatabase().isOracle()) {
                // old way Oracle (+) outer join syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O" + ", ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // Filters on the outcome's course_users_pk1, so each definition that has an
                // outcome for this course user yields at least one row, joined to its definition
                // through the WHERE condition.
                sql.append(" where O.course_users_pk1 = ? and ");
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            } else {
                // new way SQL JOIN syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.course_users_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByCourseUserIdQuery is =" + sql.toString());
            // create PreparedStatement to return
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // set the parameters
            Bb5Util.setId(stmt, 1, _courseUserId);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
            throws SQLException, PersistenceException
        {
            // set up the unmarshallers for outcome definition, outcome and attempt
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP,"OD");
                _outcomeDefinitionUnmarshaller.init(this.getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(this.getContainer(), rst);

            }
            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(this.getContainer(), rst);
            }

            // Get the top level object and add it to persist
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            // Unlike the definition query, a repeated row replaces its fresh copy with the stored
            // instance, so both the attempt and the definition below attach to the one Outcome in
            // the results. Example: outcome 7 with attempts a1 and a2 gives two rows; the first
            // stores outcome 7 and adds a1, and the second reuses it and adds a2.
            if (!_outcomeMap.containsKey(outcome.getId())) {
                _outcomeMap.put(outcome.getId(), outcome);
                this.addResult(outcome);
            }
            else {
                outcome = _outcomeMap.get(outcome.getId());
            }

            // See if the attempt object exists and add it to the outcome object
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                outcome.addAttempt(attempt);
            }

            // See if the outcome definition exists and add it to the outcome object
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                // Called once per row, so the stored outcome receives its definition once for each
                // attempt row.
                outcome.addOutcomeDefinition(outcomeDef);
            }

            return;
        }
    }

    private static class LoadByOutcomeDefinitionIdAndCourseUserIdQuery
        extends SelectQuery
    {
        Id _outcomeDefinitionId = null;
        Id _courseUserId = null;
        /**
         * _outcome holds the Outcome built from the first row. As in LoadByIdQuery, every later
         * row only contributes its attempt and definition to that same instance.
         */
        Outcome _outcome = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;


        public LoadByOutcomeDefinitionIdAndCourseUserIdQuery(Id outcomeDefinitionId, Id courseUserId)
        {
            _outcomeDefinitionId = outcomeDefinitionId;
            _courseUserId = courseUserId;
        }


        @Override
        protected Statement prepareStatement(Connection con)
            throws SQLException
        {
            // setup column list to select outcome and optionally the attempt (if one exists)
            StringBuilder sqlColumns = new StringBuilder();
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql("OD") + ", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql("O") + ", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql("A"));

            StringBuilder sqlTables = new StringBuilder();

            StringBuilder sql = new StringBuilder();
            if (getBbDatabase().isOracle()) {
                // old way Oracle (+) outer join syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O" + ", ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                // There are two placeholders, the definition id first and then the course user id;
                // the setId calls below bind them in that order.
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                sql.append("       O.course_users_pk1 = ? and ");
                sql.append("       O.pk1 = A.gradebook_grade_pk1 (+) ");
                sql.append("       and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            } else {
                // new way SQL JOIN syntax
                sqlTables.append(OutcomeDefinitionDbMap.MAP.getTableName() + " " + "OD" + ", ");
                sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + "O");
                sqlTables.append(" left join ");
                sqlTables.append(AttemptDbMap.MAP.getTableName() + " " + "A");
                sqlTables.append(" on (O.pk1 = A.gradebook_grade_pk1) ");
                sql.append("select " + sqlColumns.toString());
                sql.append(" from " + sqlTables.toString());
                sql.append(" where O.gradebook_main_pk1 = ? and ");
                sql.append("       O.course_users_pk1 = ? ");
                sql.append(" and O.gradebook_main_pk1= OD.pk1");
                sql.append(" order by A.date_modified");
            }
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByOutcomeDefinitionIdAndCourseUserIdQuery is =" + sql.toString());
            // create PreparedStatement to return
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // set the parameters
            Bb5Util.setId(stmt, 1, _outcomeDefinitionId);
            // The second placeholder binds the course user id and must stay after the definition
            // id.
            Bb5Util.setId(stmt, 2, _courseUserId);

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst)
            throws SQLException, PersistenceException
        {
            // set up the unmarshallers for outcome definition, outcome and attempt
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP,"OD");
                _outcomeDefinitionUnmarshaller.init(this.getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, "O");
                _outcomeUnmarshaller.init(this.getContainer(), rst);

            }
            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, "A");
                _attemptUnmarshaller.init(this.getContainer(), rst);
            }

            // Get the top level object and add it to persist
            if (null == _outcome)
            {
                // Registered once, on the first row. Every later row's attempt goes to this
                // instance without its outcome id being checked.
                _outcome = (Outcome) _outcomeUnmarshaller.unmarshall();

                this.addResult(_outcome);
            }

            // See if the attempt object exists and add it to the outcome object
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            if (null != attempt)
            {
                _outcome.addAttempt(attempt);
            }

            // See if the outcome definition exists and add it to the outcome object
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                _outcome.addOutcomeDefinition(outcomeDef);
            }

            return;
        }
    }

    private static class LoadByCategoryFilterIdAndCourseId extends SelectQuery
    {
        /**
         * These alias constants are shared by the column lists, the joins and the unmarshallers.
         * The aggregation CASE below writes A, O and OD literally, so a constant cannot be changed
         * on its own.
         */
        private static final String ATTEMPT_TABLE = "A";
        private static final String OUTCOME_TABLE = "O";
        private static final String OUTCOMEDEFINITION_TABLE = "OD";        
        private static final String COURSE_USERS_TABLE = "C";

        private Id _categoryFilterId = null;
        private Id _courseId = null;
        DbBbObjectMapUnmarshaller _outcomeUnmarshaller;
        DbBbObjectMapUnmarshaller _attemptUnmarshaller;
        DbBbObjectMapUnmarshaller _outcomeDefinitionUnmarshaller;

        /**
         * courseId must be set because the WHERE clause always filters on the course, and an unset
         * one is rejected here. categoryFilterId must be non-null, since prepareStatement calls
         * isSet on it; when it is unset, the category condition is left out.
         */
        public LoadByCategoryFilterIdAndCourseId(Id categoryFilterId, Id courseId)
        {
            if(!courseId.isSet())
            {
                throw new IllegalArgumentException("courseId must be set");
            }

            _categoryFilterId = categoryFilterId;
            _courseId = courseId;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException {
            StringBuilder sqlColumns = new StringBuilder();
            sqlColumns.append(OutcomeDefinitionDbMap.MAP.getSelectColumnListSql(OUTCOMEDEFINITION_TABLE));
            sqlColumns.append(", ");
            sqlColumns.append(OutcomeDbMap.MAP.getSelectColumnListSql(OUTCOME_TABLE));
            sqlColumns.append(", ");
            sqlColumns.append(AttemptDbMap.MAP.getSelectColumnListSql(ATTEMPT_TABLE));
            
            StringBuilder sqlTables = new StringBuilder();

            StringBuilder sql = new StringBuilder();
            sqlTables.append(OutcomeDbMap.MAP.getTableName() + " " + OUTCOME_TABLE );
            sqlTables.append(", course_users " + COURSE_USERS_TABLE);

            sqlTables.append(", " + AttemptDbMap.MAP.getTableName() + " " + ATTEMPT_TABLE);

            sqlTables.append(",");
            sqlTables.append(" gradebook_main  " + OUTCOMEDEFINITION_TABLE );

            sql.append("SELECT " + sqlColumns.toString());
            sql.append(" FROM ");
            // Outcomes are inner-joined to gradebook_main, so an outcome without a definition row
            // is not returned. course_users is left-joined, but the WHERE test on its crsmain_pk1
            // still discards rows without a course user, because a null never equals the bound id.
            sql.append(OutcomeDbMap.MAP.getTableName() + " " + OUTCOME_TABLE);
            sql.append(" inner join gradebook_main  " + OUTCOMEDEFINITION_TABLE +
                    " on " + OUTCOME_TABLE + ".gradebook_main_pk1 = " + OUTCOMEDEFINITION_TABLE + 
                    ".pk1 ");
            sql.append(" left join course_users " + COURSE_USERS_TABLE + " on " + OUTCOME_TABLE + ".course_users_pk1"
                    + " = " + COURSE_USERS_TABLE + ".pk1 ");
    
            sql.append(" left join " + AttemptDbMap.MAP.getTableName() + " " + ATTEMPT_TABLE 
                    + " on " + ATTEMPT_TABLE + ".gradebook_grade_pk1 = " + OUTCOME_TABLE + ".pk1 ");

            // join only the attempt chosen by the aggregation model, falling back to the last attempt
            sql.append(" AND A.PK1 =  case OD.AGGREGATION_MODEL");
            sql.append(" when 1 then O.last_attempt_pk1 ");
            sql.append(" when 2 then case when O.highest_attempt_pk1  is null then O.last_attempt_pk1 else O.highest_attempt_pk1 end");
            sql.append(" when 3 then case when O.lowest_attempt_pk1   is null then O.last_attempt_pk1 else O.lowest_attempt_pk1 end");
            sql.append(" when 4 then O.first_attempt_pk1 ");
            sql.append(" else O.last_attempt_pk1 ");
            sql.append(" end ");

            sql.append(" WHERE ");
                        
            // When a category filter is set, its placeholder comes first and the course
            // placeholder second; otherwise the course id is the only placeholder. The binding
            // code below follows the same order.
            if(_categoryFilterId.isSet())
            {
                sql.append(OUTCOMEDEFINITION_TABLE + ".gradebook_type_pk1 = ? AND ");
            } 
            sql.append(COURSE_USERS_TABLE + "." + "crsmain_pk1 = ?");           
            
            sql.append(" ORDER BY " + ATTEMPT_TABLE + ".date_modified");
            LogServiceFactory.getInstance().logDebug("The sql generated in LoadByCategoryFilterIdAndCourseId is =" + sql.toString());
            // create PreparedStatement to return
            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // columnNum tracks the next placeholder: the category id takes 1 when present, and the
            // course id then takes 2, or 1 if there is no category id.
            int columnNum = 1;
            // set the parameter
            if(_categoryFilterId.isSet()) {
                Bb5Util.setId(stmt, columnNum, _categoryFilterId);
                columnNum++;
            } 

            // The constructor already rejects an unset courseId, so this binding always happens.
            if(_courseId.isSet()) {Bb5Util.setId(stmt, columnNum, _courseId);}

            return stmt;
        }

        @Override
        protected void processRow(ResultSet rst) throws SQLException, PersistenceException {
            // set up the unmarshallers for outcome definition, outcome and attempt
            if (null == _outcomeDefinitionUnmarshaller)
            {
                _outcomeDefinitionUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionDbMap.MAP, OUTCOMEDEFINITION_TABLE);
                _outcomeDefinitionUnmarshaller.init(this.getContainer(), rst);
            }

            if (null == _outcomeUnmarshaller)
            {
                _outcomeUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDbMap.MAP, OUTCOME_TABLE);
                _outcomeUnmarshaller.init(this.getContainer(), rst);

            }
            if (null == _attemptUnmarshaller)
            {
                _attemptUnmarshaller = new DbBbObjectMapUnmarshaller(AttemptDbMap.MAP, ATTEMPT_TABLE);
                _attemptUnmarshaller.init(this.getContainer(), rst);
            }

            // Get the top level object and add it to persist
            Outcome outcome = (Outcome) _outcomeUnmarshaller.unmarshall();
            LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding outcomeID=" + outcome.getId().toExternalString());

            this.addResult(outcome);

            // See if the attempt object exists and add it to the outcome object
            Attempt attempt = (Attempt) _attemptUnmarshaller.unmarshall();
            // An outcome whose chosen attempt key is null, or matches no attempt row, arrives with
            // empty attempt columns and gets no attempt.
            if (null != attempt)
            {
                LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding attemptID=" + attempt.getId().toExternalString());
                outcome.addAttempt(attempt);
            }

            // See if the outcome definition exists and add it to the outcome object
            OutcomeDefinition outcomeDef = (OutcomeDefinition) _outcomeDefinitionUnmarshaller.unmarshall();
            if (null != outcomeDef)
            {
                LogServiceFactory.getInstance().logDebug("In outcomedbloaderimpl, adding outcomedefID=" + outcomeDef.getId().toExternalString());
                // Each outcome receives exactly the one definition row it was inner-joined to.
                outcome.addOutcomeDefinition(outcomeDef);
            }

        }
    }

}
