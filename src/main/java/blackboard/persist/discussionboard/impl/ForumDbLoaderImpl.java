/*
 * Loads discussion forums from forum_main and related tables, and starts database-side copies of a
 * single forum. Simple lookups build a SimpleSelectQuery over ForumDbMap.MAP and pass it, with the
 * caller's optional Connection, to the inherited loadObject or loadList. Richer lookups use nested
 * query classes that either write their own SQL and unmarshal forum rows with status data nested
 * in, or call stored procedures. Each overload without a Connection passes null to its
 * Connection-taking twin. Stored-procedure queries go through runQuery, which runs them on the
 * platform's database persistence manager inside a privileged block; the caller then reads the
 * result the query collected.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.data.discussionboard.Message;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * ForumDbLoaderImpl implements ForumDbLoader.
 */
public class ForumDbLoaderImpl extends NewBaseDbLoader<Forum> implements ForumDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id)
     */
    public final Forum loadById(final Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.NewBaseDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public final Forum loadById(final Id id, final Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
        // "id" is the ForumDbMap property for the pk1 column, so this filters on the forum's key.
        query.addWhere("id", id);

        return super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.discussionboard.ForumDbLoader#loadByConferenceId(blackboard.persist.Id)
     */
    public final BbList<Forum> loadByConferenceId(final Id conferenceId) throws KeyNotFoundException, PersistenceException
    {
        return loadByConferenceId(conferenceId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.discussionboard.ForumDbLoader#loadByConferenceId(blackboard.persist.Id, java.sql.Connection)
     */
    public final BbList<Forum> loadByConferenceId(final Id conferenceId, final Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ForumDbMap.MAP);
        // Property names resolve through ForumDbMap: ConferenceId is confmain_pk1 and Position is
        // order_num, so the list comes back sorted by order_num within the conference.
        query.addWhere("ConferenceId", conferenceId);
        query.addOrderBy("Position");
        
        return super.loadList(query, con);
    }
    

    /* (non-Javadoc)
     * @see blackboard.persist.discussionboard.ForumDbLoader#loadEnabledByCourseIdAndUserId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public final BbList<Forum> loadEnabledByCourseIdAndUserId(final Id courseId, final Id userId) throws KeyNotFoundException, PersistenceException
    {
        return loadEnabledByCourseIdAndUserId(courseId, userId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.discussionboard.ForumDbLoader#loadEnabledByCourseIdAndUserId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public final BbList<Forum> loadEnabledByCourseIdAndUserId(final Id courseId, final Id userId, final Connection con) throws KeyNotFoundException, PersistenceException
    {
        LoadEnabledForumsQuery query = new LoadEnabledForumsQuery(courseId, userId);
        
        return super.loadList(query, con);
    }
    
    /**
     * Loads all the Enabled forums in a given course for a given user.
     */
    private static class LoadEnabledForumsQuery extends UnmarshallSelectQuery
    {
        /**
         * The unmarshaller alias "fm" pairs with the fm__pk1 column name written into the SQL
         * below. _fields limits the map to the id property, so only the key is read from each row.
         */
        private static final String ALIAS = "fm";
        private static final String[] _fields = new String[]{ "id" };
    
        private final Id _courseId;
        private final Id _userId;
        private final DbObjectMap _map;
        
        LoadEnabledForumsQuery(final Id courseId, final Id userId)
        {
            _courseId = courseId;
            _map = new FilteredDbObjectMap(ForumDbMap.MAP, _fields);
            _userId = userId;
        }

        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            return new DbBbObjectMapUnmarshaller(_map, ALIAS);
        }

        @Override
        protected Statement prepareStatement(final Connection con) throws SQLException
        {
            StringBuilder sql = new StringBuilder();
            // The inner select gathers every forum of the course by joining forum_main to
            // conference_by_course. The outer filter then calls forum_is_enabled once per forum
            // with the user id and keeps only rows where it returns 'Y'.
            sql.append("select fm__pk1 from ");
            sql.append("(select fm.pk1 as fm__pk1 ");
            sql.append("from forum_main fm, conference_by_course cm ");
            sql.append("where fm.confmain_pk1 = cm.conference_pk1 and cm.course_pk1 = ? ) ");
            // The Oracle branch calls the function unqualified and leaves the derived table
            // unnamed. The other branch qualifies the function with the dbo schema and names the
            // derived table query.
            if (_bbDatabase.isOracle())
            {
                sql.append("where forum_is_enabled(fm__pk1, ? ) = 'Y' ");
            }
            else
            {
                sql.append("as query where dbo.forum_is_enabled(fm__pk1, ? ) = 'Y' ");                
            }

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // Placeholder 1 is the course in the inner where clause and placeholder 2 is the user
            // passed to forum_is_enabled; the numbering must follow the order of the ? marks in
            // the SQL text.
            Bb5Util.setId(stmt, 1, _courseId);
            Bb5Util.setId(stmt, 2, _userId);

            return stmt;
        }
    }
    
    /**
     * Calls the forum_single_cp stored procedure to copy one forum into a target conference and
     * captures the new forum's key. The parameters are registered in the same order that
     * marshallParams fills positions 1 to 7.
     */
    private static class ExecForumSingleCopy extends StoredProcedureQuery 
    {
        private final String _sessionId;
        private final boolean _ifCopyAll;
        private final boolean _copyAlignments;
        private final Id _s_forum_id;
        private final Id _t_conference_id;
        private final String _forum_name;
        /**
         * Stays null until one of the processResults methods has run, so getResult returns null
         * before the procedure result is processed.
         */
        private Id _new_forum_id;

        
        public ExecForumSingleCopy(final Id  s_forum_id, final Id  t_conference_id, boolean ifCopyAll, boolean copyAlignments, final String sessionId, String forum_name)
        {
            super("forum_single_cp");
			
			addInputParameter("p_src_forum_pk1");
            addInputParameter("p_dst_conf_pk1");
            addInputParameter("p_settings_only");
			addInputParameter("p_copy_alignments");
            addInputParameter("p_session_id");
			addInputParameter("p_dst_forum_name");
            addOutputParameter("pk1");
			_s_forum_id = s_forum_id;
			_t_conference_id = t_conference_id;
            _ifCopyAll = ifCopyAll;
			_copyAlignments = copyAlignments;
            _sessionId = sessionId;
			_forum_name = forum_name;
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException 
        {
            // The ids are cast to PkId to send raw integer keys; any other Id implementation fails
            // here with a ClassCastException.
            stmt.setInt(1, ((PkId)_s_forum_id).getPk1());
            stmt.setInt(2,((PkId)_t_conference_id).getPk1());
            // p_settings_only is the inverse of ifCopyAll: copying everything sends "N" and
            // copying settings only sends "Y". copyAlignments, by contrast, is sent directly as
            // "Y" or "N".
            stmt.setString(3,(_ifCopyAll==true?"N":"Y"));
			stmt.setString(4,(_copyAlignments==true?"Y":"N"));
            stmt.setString(5,_sessionId);
			DbUtil.setNString(stmt, 6, _forum_name, !getUseResultSet());
            
            // The key comes back through out parameter 7 only in out-parameter mode. When
            // getUseResultSet() is true, it is read from a result-set column instead.
            if (!getUseResultSet())
            {
                stmt.registerOutParameter(7, java.sql.Types.NUMERIC);
            }
        }
        
        public void processResults(CallableStatement stmt) throws SQLException, PersistenceException 
        {
            // Reads the new key from out parameter 7 and turns it into an Id with Id.generateId.
            int _forum_pk = stmt.getInt(7);
            _new_forum_id = Id.generateId(Message.DATA_TYPE, _forum_pk);
        }
        
        public void processResults(ResultSet rst) throws java.sql.SQLException, PersistenceException
        {
            // Result-set path: reads the key from the column pk1, the same name as the output
            // parameter registered in the constructor.
            int _forum_pk = rst.getInt("pk1");
            
            _new_forum_id = Id.generateId(Message.DATA_TYPE, _forum_pk);
        }
        public Id getResult()
        {
            return _new_forum_id;
        }
    }
    
    public Forum copySingleForum(Id conferenceId, Boolean ifCopyAll)
    {
        Forum targetForum = new Forum();
        return targetForum;
    }

    @Deprecated
    public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId) throws PersistenceException
    {
        return loadForumsWithStatus(conferenceId, userId,null);
    }

   
   
    /**
     * Loads the forums of a conference, each with its status for the given user.
     * @param conferenceId
     * @param userId
     * @param conn
     * @return 
     * @throws PersistenceException
     */
    @Deprecated
    public List<Forum> loadForumsWithStatus(Id conferenceId, Id userId,Connection conn) throws PersistenceException
    {
        LoadForumAndStatusQuery query = new LoadForumAndStatusQuery(conferenceId, userId);
        return super.loadList(query,conn);
    }
   
    @Deprecated
    private static class LoadForumAndStatusQuery extends UnmarshallSelectQuery {
    
        /**
         * _statusFields names the ForumStatus properties filled from the IsEnabled, TotalCount,
         * TotalParticipant and ReadCount columns that the SQL produces.
         */
        Id _conferenceId= Id.UNSET_ID;
        Id _userId = Id.UNSET_ID;    
        FilteredDbObjectMap _forumMap;
        FilteredDbObjectMap _statusMap;
        String[] _forumFields = { "id", "ConferenceId", "Title", "Description", "Position", "IsAvailable"};
        String[] _statusFields = { "TotalCount", "TotalParticipant", "ReadCount", "IsEnabled"};
        public LoadForumAndStatusQuery(Id conferenceId, Id userId)
        {
            _conferenceId = conferenceId;
            _userId = userId;
            _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
            _statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP, _statusFields);
            _statusMap.setMarshallPrimaryKeys(false);
        }

        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_forumMap, "f");
            // Status columns are nested with an empty prefix and read by bare name, while forum
            // columns are read under the "f" alias.
            um.addNestedMapping("Status", _statusMap, "");
            return um;
        }

        @Override
        protected Statement prepareStatement(final Connection con) throws SQLException
        {
            StringBuilder sql = new StringBuilder();
            // Returns one row per forum of the conference: the forum columns, plus
            // forum_is_enabled for the user. Subquery cq counts published messages and distinct
            // posting users per forum. Subquery cq2 counts the user's read-state rows for
            // published messages with a read count above zero. The left joins keep forums that
            // have no matching messages, with null counts.
            sql.append("SELECT " + _forumMap.getSelectColumnListSql("f"));
            if (_bbDatabase.isOracle())
            {
                sql.append(", forum_is_enabled(f.pk1,?) as IsEnabled");
            }
            else
            {
                sql.append(", dbo.forum_is_enabled(f.pk1,?) as IsEnabled");
            }
            sql.append(", cq.TotalParticipant, cq.TotalCount, cq2.ReadCount from forum_main f ");  
            sql.append(" left join (select f2.pk1 f_pk1, COUNT(distinct m.users_pk1) as TotalParticipant, count(m.pk1) as TotalCount from forum_main f2 ");
            sql.append(" LEFT JOIN msg_main m on f2.pk1=m.forummain_pk1 WHERE f2.confmain_pk1 = ? and m.lifecycle = 'PUBLISHED' ");
            sql.append(" GROUP BY f2.pk1) cq on cq.f_pk1=f.pk1 LEFT JOIN ( select f3.pk1 f3_pk1, count(u.pk1) ");
            sql.append(" as ReadCount FROM (forum_main f3 LEFT JOIN msg_main m on f3.pk1=m.forummain_pk1) ");
            sql.append(" LEFT JOIN USER_MSG_STATE u on u.msgmain_pk1 = m.pk1 where f3.confmain_pk1 = ?  and u.users_pk1 = ? ");
            sql.append(" AND m.lifecycle = 'PUBLISHED' AND u.msg_read_count IS NOT NULL and u.msg_read_count > 0 group by f3.pk1 ");
            sql.append(" ) cq2 on cq.f_pk1=cq2.f3_pk1 where f.confmain_pk1 = ? order by f.order_num ");


            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // Placeholders follow the SQL text: 1 is the user for forum_is_enabled, 2 is the
            // conference in cq, 3 and 4 are the conference and user in cq2, and 5 is the
            // conference in the outer where. Moving any ? in the SQL means renumbering these.
            Bb5Util.setId(stmt, 1, _userId);
            Bb5Util.setId(stmt, 2, _conferenceId);
            Bb5Util.setId(stmt, 3, _conferenceId);
            Bb5Util.setId(stmt, 4, _userId);
            Bb5Util.setId(stmt, 5, _conferenceId);

            return stmt;
        }
    }
    
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
        value="NM_METHOD_NAMING_CONVENTION",
        justification="Already released to public API"
    )
    public final List<Conference> MsgCountByForumIdOrThreadId(final Id forum_id, final Id thread_id) throws KeyNotFoundException, PersistenceException
    {
        return MsgCountByForumIdOrThreadId(forum_id, thread_id,null);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
        value="NM_METHOD_NAMING_CONVENTION",
        justification="Already released to public API"
    )
    public final List<Conference> MsgCountByForumIdOrThreadId(final Id forum_id, final Id thread_id, final Connection con) throws KeyNotFoundException, PersistenceException
    {
        // runQuery executes the procedure on the platform persistence manager. getResult then
        // returns whatever processResults gathered, which is an empty list if no rows came back.
        LoadMsgCountQuery query = new LoadMsgCountQuery(forum_id, thread_id);
        runQuery(query);
        return query.getResult();
    }
    
    /**
     * Calls get_msg_count_by_userid with a forum key and a message key, and collects one
     * Conference per returned row with a nested Status holding MSG_COUNT.
     */
    private static class LoadMsgCountQuery extends StoredProcedureQuery 
    {    
        Id _forumId=Id.UNSET_ID;
        Id _threadId=Id.UNSET_ID;
        private final List<Conference> _confList = new ArrayList<Conference>();
        FilteredDbObjectMap _conferenceMap;
        FilteredDbObjectMap _statusMap;
        String[] _conferenceFields = new String[]{"id"};
        String[] _statusFields = new String[]{"MSG_COUNT"};
        
        public LoadMsgCountQuery(final Id forum_id, final Id thread_id) {
            super("get_msg_count_by_userid");
            _forumId = forum_id;
            _threadId = thread_id;         
            addInputParameter("forum_pk1");
            addInputParameter("msg_pk1");
            addOutputParameter("msg_cursor");
            _conferenceMap = new FilteredDbObjectMap(ConferenceDbMap.MAP, _conferenceFields);
            _statusMap = new FilteredDbObjectMap(ConferenceStatusDbMap.MAP, _statusFields);
            _statusMap.setMarshallPrimaryKeys(false);
         }
    
        protected DbUnmarshaller createUnmarshaller()
        {
            DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_conferenceMap);
            um.addNestedMapping("Status", _statusMap, "");
            return um;
        }
    
        @Override
        protected void marshallParams(final CallableStatement stmt) throws SQLException
        {
             // A null or Id.UNSET_ID forum or thread is sent as SQL NULL, so either key may be
             // omitted. The UNSET_ID test compares references, not values.
             if(_forumId!=Id.UNSET_ID && _forumId!= null)
                 stmt.setInt(1, ((PkId)_forumId).getPk1());
             else
                 stmt.setNull(1, java.sql.Types.NULL);
                 
             if(_threadId!=Id.UNSET_ID && _threadId != null)
                 stmt.setInt(2, ((PkId)_threadId).getPk1());
             else
                 stmt.setNull(2, java.sql.Types.NULL);
                 
             // The cursor is registered as out parameter 3 only in out-parameter mode; otherwise
             // the rows arrive as a plain result set.
             if (!getUseResultSet()) {    
                  // -10 is the Oracle cursor type
                  stmt.registerOutParameter(3, -10);
             }            
        }
        
        
        public void processResults(CallableStatement stmt) throws SQLException, PersistenceException 
        {
            // Opens the cursor from parameter 3. processResults(ResultSet) is called only after
            // rst.next() succeeds, because its do-while unmarshals the current row before
            // advancing; an empty cursor therefore leaves the list empty.
            ResultSet rst=DbUtil.cursorToResultSet(stmt, 3);
            if (rst.next()) {
                processResults(rst);
            }
            rst.close();
        }
        
        public void processResults(ResultSet rst) throws java.sql.SQLException, PersistenceException
        {            
            // Turns every row from the current one onward into a Conference and appends it to
            // _confList, so rst must already be positioned on a row.
            DbUnmarshaller um = (DbUnmarshaller) createUnmarshaller();
            um.init(getContainer(), rst);
                do{
                    _confList.add((Conference) um.unmarshall());
                }while(rst.next());    
        }
    
    
        public List<Conference> getResult()
        {
            // Returns the same list instance that processResults fills, not a copy.
            return _confList;
        }        
    }
    
    @Override
    public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId) throws KeyNotFoundException, PersistenceException
    {
        return loadForumsByConferenceIdWithStatus(conferenceId, userId,null);
    }

    @Override
    public List<Forum> loadForumsByConferenceIdWithStatus(Id conferenceId, Id userId, Connection conn) throws KeyNotFoundException, PersistenceException
    {
        // Both maps are limited to the listed properties. Each name must exist in ForumDbMap or
        // ForumStatusDbMap; startDate and endDate are read here but not by the deprecated query.
        FilteredDbObjectMap forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, new String[] {"id","ConferenceId","Title","Description","Position","IsAvailable","startDate","endDate"});
        FilteredDbObjectMap statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP, new String[] {"TotalCount","TotalParticipant","ReadCount","IsEnabled"});

        // The SQL comes from the external query named discussionboard/forum/loadForumsWithStatus.
        // setValue binds the conference and user keys by name, and setVariable supplies the column
        // names under which the status values appear.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("discussionboard/forum/loadForumsWithStatus");
        query.addMap(forumMap);
        query.addMap(statusMap);
        query.setValue("confmain_pk1", conferenceId);
        query.setValue("users_pk1", userId);
        query.setVariable("isEnabled", "IsEnabled");
        query.setVariable("totalCount", "TotalCount");
        query.setVariable("totalParticipant", "TotalParticipant");
        query.setVariable("readCount", "ReadCount");

        query.setRowTransformer(new RowTransformer()
        {
            @Override
            public Object transformRow(final List<Object> objects)
            {
                Forum f = null;
                ForumStatus fs = null;

                // Each row yields one Forum and one ForumStatus in objects. The loop picks them
                // out by type whatever their order, attaches the status to the forum, and returns
                // only the forum.
                for (Object o : objects)
                {
                    if (o instanceof Forum)
                    {
                        f = (Forum)o;
                    }
                    else if (o instanceof ForumStatus)
                    {
                        fs = (ForumStatus)o;
                    }
                }

                f.setStatus(fs);

                return f;
            }
        });
        
        query.run(conn);
        // QueryLoader's results are copied into a new ArrayList, so the caller gets its own list.
        List<Forum> result = new ArrayList<Forum>();
        result.addAll( (new QueryLoader()).getResults(query));
        
        return result;
    }
    
    @Override
    public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, final String session_id, final String forum_name) throws PersistenceException {
        // The five-argument form always asks for alignments to be copied along with the forum.
        return forumSingleCopy(s_forum_id, t_conference_id, ifCopyAll, true, session_id, forum_name);
    }
    
    @Override
    public Id forumSingleCopy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, boolean copyAlignments, final String session_id, final String forum_name) throws PersistenceException {
        ExecForumSingleCopy query = new ExecForumSingleCopy(s_forum_id, t_conference_id, ifCopyAll, copyAlignments, session_id, forum_name);
        runQuery(query);
        return query.getResult();
    }
    
    private void runQuery(final Query query) throws PersistenceException
    {
        try
        {
            // The query runs inside AccessController.doPrivileged. Any exception thrown from run
            // arrives as a PrivilegedActionException, whose cause is rewrapped as a
            // PersistenceException.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
            {
                @Override
                public Object run() throws Exception
                {
                    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
                    bbpm.runDbQuery(query);
                    return null;
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            throw new PersistenceException(e.getCause());
        }
    }
}
