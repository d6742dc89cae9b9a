/*
 * Loads discussion-board conferences, the members of a group, and forum and dashboard statistics
 * from the database. Plain selects go through the base loader's loadObject and loadList.
 * Stored-procedure lookups are nested query classes run by runQuery, and each one reads rows from
 * a returned cursor into Conference, Forum or ForumStatus objects. Course and group conferences
 * are found by joining the conference table to its owner table on owner key and owner type, and
 * then the full owner record is attached by a second load. The static system_conf_id is set once
 * when the class loads and is set again on every call of loadSystemConferences.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.base.GenericFieldComparator;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumStatus;
import blackboard.db.BbDatabase;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.course.impl.GroupMembershipDbMap;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;
import blackboard.util.CollectionUtils;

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
import java.util.Collections;
import java.util.List;

public class ConferenceDbLoaderImpl extends NewBaseDbLoader<Conference> implements ConferenceDbLoader
{
  /**
   * Id of the single conference owner of type SYSTEM. It stays null if the lookup in the static
   * block fails, and the four-argument loadSystemConferences sets it again before each use.
   */
  public static Id system_conf_id = null;

  /**
   * Runs once when the class is loaded. Any failure here, including finding zero or several SYSTEM
   * owners, is only logged, so the class still loads with system_conf_id left null.
   */
  static 
  {
    try 
    {
      ConferenceOwnerDbLoader coLoader = ConferenceOwnerDbLoader.Default.getInstance();
      List<ConferenceOwner> list = coLoader.loadByOwnerType(ConferenceOwner.OwnerType.SYSTEM);
      // Exactly one SYSTEM owner is required: an empty list and a list of two both take the
      // exception path.
      if(list == null || list.size() != 1)
      {
        throw new Exception ("can not find unique system owner");
      }
      system_conf_id = list.get(0).getId();
    } 
    catch (Exception e) 
    {
      LogServiceFactory.getInstance().logError("Could not find system conference owner, pretty ugly ", e);
    }
  }

  /**
   * Selects conferences with part of their owner joined in, filtered by owner key and also by
   * owner table name when the type is COURSE or GROUP. Any other type adds no table filter and
   * matches on owner key alone.
   */
  private static class LoadByOwnerIdQuery extends UnmarshallSelectQuery {
    Id _ownerId = null;
    ConferenceOwner.OwnerType _ownerType = null;

    public LoadByOwnerIdQuery(Id ownerId, ConferenceOwner.OwnerType owner_type) {
      _ownerId = ownerId;
      _ownerType = owner_type;
    }

    protected DbUnmarshaller createUnmarshaller() {
      // Conference columns are read with the "a" prefix, and owner columns go into the nested
      // "Owner" object with the "b" prefix.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ConferenceDbMap.MAP, "a");
      // Only these three owner fields are mapped, to match the three b__ columns that
      // prepareStatement selects by hand. A new field here needs a matching column there.
      String [] tmpfields = {"id","OwnerId","OwnerName"};
      FilteredDbObjectMap _filteredMap = new FilteredDbObjectMap (ConferenceOwnerDbMap.MAP,tmpfields);
      um.addNestedMapping("Owner", _filteredMap, "b");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + ConferenceDbMap.MAP.getSelectColumnListSql("a"));
      // Each column is aliased as b__name so that the nested mapping with prefix "b" can find it.
      sql.append(" , b.pk1 as b__pk1, b.owner_pk1 as b__owner_pk1, b.owner_table as b__owner_table");
      sql.append(" FROM " + ConferenceDbMap.MAP.getTableName() + " a, ");
      sql.append(ConferenceOwnerDbMap.MAP.getTableName() + " b where a.conference_owner_pk1=b.pk1 ");
      // The owner key is written into the SQL text as a number, so the id passed in must be a PkId
      // or the cast throws.
      sql.append(" and b.owner_pk1 = " + ((PkId)_ownerId).getPk1());
      if (_ownerType == ConferenceOwner.OwnerType.COURSE) {
        sql.append(" AND b.owner_table = '"
            + ConferenceOwner.OwnerType.COURSE.toFieldName() + "'");
      } else if (_ownerType == ConferenceOwner.OwnerType.GROUP) {
        sql.append(" AND b.owner_table = '"
            + ConferenceOwner.OwnerType.GROUP.toFieldName() + "'");
      }
      // No bind parameters are set, because every value is already part of the SQL text.
      PreparedStatement stmt = con.prepareStatement(sql.toString());      
      return stmt;
    }
  }

  /**
   * Get User membership by groupID.
   */
  private static class LoadUserMembershipsByGroupIdHeavyQuery extends
      UnmarshallSelectQuery {

    /**
     * Starts as UNSET_ID. prepareStatement checks it with assertIsSet before the statement is
     * prepared.
     */
    Id _groupId = Id.UNSET_ID;

    public LoadUserMembershipsByGroupIdHeavyQuery(Id groupId) {
      _groupId = groupId;
    }

    /**
     * Each row gives one CourseMembership with its User nested under "User", both taken from the
     * same joined row.
     */
    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          CourseMembershipDbMap.MAP, "cm");

      um.addNestedMapping("User", UserDbMap.MAP, "u");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + CourseMembershipDbMap.MAP.getSelectColumnListSql("cm") + ", ");
      sql.append("       " + UserDbMap.MAP.getSelectColumnListSql("u"));
      sql.append(" FROM " + CourseMembershipDbMap.MAP.getTableName() + " cm, ");
      sql.append("      " + UserDbMap.MAP.getTableName() + " u,");
      sql.append("      " + GroupMembershipDbMap.MAP.getTableName() + " g");
      // This is the only bind parameter, and it is filled from _groupId once the statement is
      // prepared.
      sql.append(" WHERE g.groups_pk1 = ?");
      // Only memberships with row_status 0 are returned, and the results are ordered by user_id.
      sql.append("       AND cm.row_status = 0");
      sql.append("       AND cm.users_pk1 = u.pk1");
      sql.append("       AND cm.pk1 = g.course_users_pk1");
      sql.append(" ORDER BY u.user_id");

      _groupId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _groupId);

      return stmt;
    }
  }

  /**
   * Calls get_forum_count_by_courseid with the course key. It reads a cursor in which each row
   * gives a conference id and title, with forum, participant and message counts in a nested
   * Status.
   */
  private static class LoadConferenceAndStatusQuery extends
      StoredProcedureQuery 
  {
    Id _courseId = Id.UNSET_ID;
    private final List<Conference> _confList = new ArrayList<Conference>();
    FilteredDbObjectMap _conferenceMap;
    FilteredDbObjectMap _statusMap;
    String[] _conferenceFields =
    { "id", "Title" };
    String[] _statusFields =
    { "FORUM_COUNT", "PARTICIPANT_COUNT", "MSG_COUNT" };

    public LoadConferenceAndStatusQuery(Id courseId) 
    {
      // Parameters are positional: the course key is input 1 and the cursor is output 2.
      // marshallParams and processResults use the same positions.
      super("get_forum_count_by_courseid");
      _courseId = courseId;
      addInputParameter("course_pk1");
      addOutputParameter("msg_cursor");

      _conferenceMap = new FilteredDbObjectMap(ConferenceDbMap.MAP,
          _conferenceFields);
      _statusMap = new FilteredDbObjectMap(ConferenceStatusDbMap.MAP,
          _statusFields);
      // Primary-key marshalling is turned off for the nested status map, while the conference map
      // keeps its id.
      _statusMap.setMarshallPrimaryKeys(false);   
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException 
    {
      stmt.setInt(1, ((PkId)_courseId).getPk1());
      // The cursor out parameter is registered only when results are not read as a plain result
      // set. The type code -10 is passed as given.
      if (!getUseResultSet()) 
      {
        stmt.registerOutParameter(2, -10);
      }
    }

    protected DbUnmarshaller createUnmarshaller() {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          _conferenceMap);
      // The empty prefix makes the status columns be read by their plain names from the same row
      // as the conference.
      um.addNestedMapping("Status", _statusMap, "");
      return um;
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException,
        PersistenceException 
    {
      // Reads the cursor from out parameter 2. processResults(ResultSet) runs only if a first row
      // exists, because its do-while unmarshalls the current row before it advances. An empty
      // cursor leaves the list empty.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 2);
      if (rst.next()) 
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException,
        PersistenceException  
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(this.getContainer(), rst);
      // The caller has already moved to the first row, so each pass appends the current row and
      // then advances.
      do 
      {
        _confList.add((Conference) um.unmarshall());
      } while (rst.next());
    }

    public List<Conference> getResult() 
    {
      return _confList;
    }
  }

  /**
   * Calls get_forum_dashboard with a course key and a user key. Each cursor row becomes a Forum
   * holding only its id, with six post statistics in a nested Status.
   */
  private static class ExecDashboardDetails extends StoredProcedureQuery 
  {
    Id _courseId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    private final List<Forum> _forumList = new ArrayList<Forum>();
    FilteredDbObjectMap _forumMap;
    FilteredDbObjectMap _statusMap;
    String[] _forumFields =
    { "id" };
    String[] _statusFields =
    { "avg_post_size", "max_post_size", "min_post_size",
        "most_recent_post", "msg_count", "avg_post_position" };

    public ExecDashboardDetails(Id courseId, Id userId) 
    {
      super("get_forum_dashboard");
      addInputParameter("course_pk1");
      addInputParameter("user_pk1");
      addOutputParameter("msg_cursor");
      _courseId = courseId;
      _userId = userId;

      _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
      _statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }

    protected DbUnmarshaller createUnmarshaller() 
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_forumMap);
      um.addNestedMapping("Status", _statusMap, "");
      return um;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException 
    {
      // Inputs take positions 1 and 2, so the cursor is output 3.
      stmt.setInt(1, ((PkId)_courseId).getPk1());
      stmt.setInt(2, ((PkId)_userId).getPk1());

      if (!getUseResultSet()) 
      {
        stmt.registerOutParameter(3, -10);
      }
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException,
        PersistenceException 
    {
      // The cursor is read from position 3, to match the registration in marshallParams.
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
      if (rst.next()) 
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException,
        PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(this.getContainer(), rst);
      do 
      {
        _forumList.add((Forum) um.unmarshall());
      } while (rst.next());
    }

    public List<Forum> getResult() 
    {
      return _forumList;
    }
  }

  /**
   * Calls get_forum_count_by_userid with only the course key. Each row gives a forum id with a
   * single forum_count in its nested Status.
   */
  private static class ExecDashForumNumber extends StoredProcedureQuery 
  {
    Id _courseId = Id.UNSET_ID;
    private final List<Forum> _forumList = new ArrayList<Forum>();
    FilteredDbObjectMap _forumMap;
    FilteredDbObjectMap _statusMap;
    String[] _forumFields =
    { "id" };
    String[] _statusFields =
    { "forum_count" };

    public ExecDashForumNumber(Id courseId) 
    {
      super("get_forum_count_by_userid");
      addInputParameter("course_pk1");
      addOutputParameter("msg_cursor");
      _courseId = courseId;

      _forumMap = new FilteredDbObjectMap(ForumDbMap.MAP, _forumFields);
      _statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP,
          _statusFields);
      _statusMap.setMarshallPrimaryKeys(false);
    }

    protected DbUnmarshaller createUnmarshaller() 
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_forumMap);
      um.addNestedMapping("Status", _statusMap, "");
      return um;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException 
    {
      // The course key is the only input, so the cursor is out parameter 2.
      stmt.setInt(1,((PkId)_courseId).getPk1());

      if (!getUseResultSet()) 
      {
        stmt.registerOutParameter(2, -10);
      }
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException,
        PersistenceException  
    {
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 2);
      if (rst.next()) 
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException,
        PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(this.getContainer(), rst);
      do 
      {
        _forumList.add((Forum) um.unmarshall());
      } while (rst.next());
    }

    public List<Forum> getResult() 
    {
      return _forumList;
    }
  }

  /**
   * Runs the same get_forum_dashboard procedure for a single forum or message and user. The cursor
   * rows map straight onto ForumStatus, with no Forum wrapper.
   */
  private static class ExecForumDashboardDetails extends StoredProcedureQuery
  {
    Id _messageId = Id.UNSET_ID;
    Id _forumId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;
    ForumStatus _forumStatus = null;
    FilteredDbObjectMap _statusMap;
    String[] _statusFields =
    { "avg_post_size", "max_post_size", "min_post_size",
        "most_recent_post", "msg_count", "avg_post_position" };

    public ExecForumDashboardDetails(Id forumOrMessageId, Id userId) 
    {
      super("get_forum_dashboard");
      // An id whose data type is Forum.DATA_TYPE is sent as forum_pk1, and an id of any other type
      // is sent as message_pk1. Only one of _forumId and _messageId is set.
      if (forumOrMessageId.getDataType() == Forum.DATA_TYPE)
      {
        addInputParameter("forum_pk1");
        _forumId = forumOrMessageId;
      }
      else
      {
        addInputParameter("message_pk1");
        _messageId = forumOrMessageId;
      }
      addInputParameter("user_pk1");
      addOutputParameter("msg_cursor");
      _userId = userId;

      // Unlike the other status maps, primary-key marshalling is left at its default here, because
      // ForumStatus is the top-level object.
      _statusMap = new FilteredDbObjectMap(ForumStatusDbMap.MAP,
          _statusFields);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(_statusMap);
      return um;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // _forumId is a valid PkId only when the constructor took the forum branch, so otherwise the
      // message key fills position 1.
      if(Id.isValidPkId(_forumId))
      {
        stmt.setInt(1, ((PkId) _forumId).getPk1());
      }
      else
      {
        stmt.setInt(1, ((PkId) _messageId).getPk1());
      }

      stmt.setInt(2, ((PkId) _userId).getPk1());

      if (!getUseResultSet())
      {
        stmt.registerOutParameter(3, -10);
      }
    }

    @Override
    public void processResults(CallableStatement stmt) throws SQLException,
        PersistenceException 
    {
      ResultSet rst = DbUtil.cursorToResultSet(stmt, 3);
      if (rst.next()) 
      {
        processResults(rst);
      }
      rst.close();
    }

    @Override
    public void processResults(ResultSet rst) throws SQLException,
        PersistenceException 
    {
      DbUnmarshaller um = createUnmarshaller();
      um.init(this.getContainer(), rst);
      // Each row overwrites _forumStatus, so only the last row is kept. With no rows the result
      // stays null.
      do 
      {
        _forumStatus = (ForumStatus) um.unmarshall();
      } while (rst.next());
    }

    public ForumStatus getResult() 
    {
      return _forumStatus;
    }
  }

  @Override
  public final Conference loadById(Id id) throws KeyNotFoundException,
      PersistenceException 
  {
    // Delegates with a null connection. Every other single-argument overload below follows the
    // same pattern.
    return loadById(id, null);
  }

  @Override
  public final Conference loadById(Id id,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceDbMap.MAP);
    query.addWhere("id", id);

    // loadObject loads the conference by id. If its owner id is non-null and set, the owner is
    // then loaded through the owner loader's one-argument loadById and attached.
    final Conference conf = (Conference) super.loadObject(query, con);

    ConferenceOwner confOwner = null;
    // A null or unset owner id leaves the conference without an owner object.
    if(conf.getConferenceOwnerId() != null && conf.getConferenceOwnerId().isSet())
    {
      confOwner = ConferenceOwnerDbLoader.Default.getInstance().loadById(
        conf.getConferenceOwnerId());
      conf.setOwner(confOwner);
    }

    return conf;
  }

  @Override
  public final Conference loadByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadByCourseId(courseId, null);
  }

  @Override
  public final Conference loadByCourseId(Id courseId,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    // Joins on owner key with the COURSE table filter, so a group with the same key is not
    // matched.
    LoadByOwnerIdQuery lq = new LoadByOwnerIdQuery(courseId, ConferenceOwner.OwnerType.COURSE);
    Conference courseConf = (Conference)super.loadObject(lq, con);
    if(courseConf.getConferenceOwnerId() != null && courseConf.getConferenceOwnerId().isSet())
    {
      courseConf.setOwner(ConferenceOwnerDbLoader.Default.getInstance().
          loadById(courseConf.getConferenceOwnerId()));
      // The course id is recorded on the conference only when an owner id is present, in the same
      // branch that attaches the owner.
      courseConf.setCourseId(courseId);
    }
    return courseConf;
  }

  @Override
  public final BbList<Conference> loadAllByCourseId(Id courseId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadAllByCourseId(courseId, null);
  }

  @Override
  public final BbList<Conference> loadAllByCourseId(Id courseId,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    // The list holds the course conference first, then one conference for each group, in the order
    // GroupDbLoader returns the groups. Null groups and null group conferences are skipped.
    BbList<Conference> l = new BbList<Conference>();
    l.add(loadByCourseId(courseId, con));

    List<Group> groups = GroupDbLoader.Default.getInstance().loadByCourseId(courseId, con);
    if (groups != null)
    {
      for (int i = 0; i < groups.size(); i++)
      {
        Group g = groups.get(i);
        if (g != null)
        {
          // Each group costs its own conference query plus an owner load, so a course with five
          // groups runs at least eleven loads, the course one included.
          Conference groupConf = loadByGroupId(g.getId(), con);
          if(groupConf != null)
          {
            l.add(groupConf);
          }
        }
      }
    }
    return l;
  }

  @Override
  public final Conference loadByGroupId(Id groupId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadByGroupId(groupId, null);
  }

  @Override
  public final Conference loadByGroupId(Id groupId,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    // Same join as loadByCourseId, but with the GROUP table filter, and the group id is recorded
    // in place of a course id.
    LoadByOwnerIdQuery lq = new LoadByOwnerIdQuery(groupId, ConferenceOwner.OwnerType.GROUP);
    Conference groupConf = (Conference)super.loadObject(lq, con);
    if(groupConf.getConferenceOwnerId() != null && groupConf.getConferenceOwnerId().isSet())
    {
      groupConf.setOwner(ConferenceOwnerDbLoader.Default.getInstance().
          loadById(groupConf.getConferenceOwnerId()));
      groupConf.setGroupId(groupId);
    }
    return groupConf;
  }

  @Override
  public final List<CourseMembership> loadUserMembershipsByGroupId(Id groupId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadUserMembershipsByGroupId(groupId, null);
  }

  @Override
  public final List<CourseMembership> loadUserMembershipsByGroupId(Id groupId,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    LoadUserMembershipsByGroupIdHeavyQuery lq = new LoadUserMembershipsByGroupIdHeavyQuery(
        groupId);
    // QueryLoader runs the join query and returns one CourseMembership per matching row, each with
    // its User filled in.
    return new QueryLoader<CourseMembership>().loadList(this, lq, con);
  }

  @Override
  public final List<Conference> loadSystemConferences() throws PersistenceException
  {
    // Returns every system conference, available or not, ordered by Position.
    return loadSystemConferences(false, null, null);
  }

  public final List<Conference> loadSystemConferences(boolean onlyAvailable) throws PersistenceException
  {
    return loadSystemConferences(onlyAvailable, null, null);
  }

  @Override
  public final List<Conference> loadSystemConferences(Connection con) throws PersistenceException
  {
    return loadSystemConferences(false, null, con);
  }

  @Override
  public final List<Conference> loadSystemConferences(boolean onlyAvailable, DbObjectMap map, Connection con) throws PersistenceException
  {
    // A null map falls back to the full ConferenceDbMap.MAP.
    if(null==map)
      map = ConferenceDbMap.MAP;
    SimpleSelectQuery query = new SimpleSelectQuery(map);
    // Reads the SYSTEM owner again. If the lookup fails, the exception is dropped and the filter
    // below uses whatever value system_conf_id already holds, which may be the null left by the
    // static block.
    try 
    {
      ConferenceOwnerDbLoader coLoader = ConferenceOwnerDbLoader.Default.getInstance();
      List<ConferenceOwner> list = coLoader.loadByOwnerType(ConferenceOwner.OwnerType.SYSTEM);
      if(list == null || list.size() != 1)
      {
        throw new Exception ("can not found unique system owner");
      }
      system_conf_id = list.get(0).getId();
    }
    catch (Exception e) 
    {
    }

    query.addWhere("ConferenceOwnerId", system_conf_id);
    if (onlyAvailable)
    {
      query.addWhere("IsAvailable", Boolean.TRUE);
    }
    // Results come back sorted by Position, and when onlyAvailable is true only those with
    // IsAvailable true are included.
    query.addOrderBy("Position");
    return super.loadList(query, con);
  }

  @Override
  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadSystemConferencesByIds(confIds, map, null);
  }

  /**
   * Builds an inner join of the conference table, alias "c", to the owner table, alias "co",
   * matching owner "id" to conference "ConferenceOwnerId". Only available conferences owned by
   * SYSTEM are kept, and the query is marked as loading single objects.
   */
  private SimpleJoinQuery getBaseSystemConfIdQuery(DbObjectMap map)
  {
    if(null==map)
      map = ConferenceDbMap.MAP;
    SimpleJoinQuery query = new SimpleJoinQuery(map, "c");
    query.addJoin(
      SimpleJoinQuery.JoinType.Inner,
      ConferenceOwnerDbMap.MAP,
      "co",
      "id",
      "ConferenceOwnerId",
      false );

    Criteria crit = query.getCriteria();

    crit.add(crit.equal("OwnerName", ConferenceOwner.OwnerType.SYSTEM));
    crit.add(crit.equal("IsAvailable", Boolean.valueOf(true)));

    query.setSingleObject(true);

    return query;
  }

  public List<Conference> loadSystemConferencesByIds(List<Id> confIds, DbObjectMap map, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // A null or empty id list returns a new empty list and runs no query.
    if ((null == confIds) || (confIds.size() == 0))
    {
      return new ArrayList<Conference>();
    }

    List<Conference> allConfs = new ArrayList<Conference>();

    // Ids are split into groups no larger than the database's limit on binding parameters, so that
    // each IN clause fits. With a limit of 1000, 2500 ids give sublists of 1000, 1000 and 500,
    // which means three queries.
    int batchSize = BbDatabase.getDefaultInstance().getMaximumNumberOfBindingParameters();

    List<List<Id>> sublists = CollectionUtils.splitListIntoGroups(confIds, batchSize);

    for (List<Id> sublist : sublists)
    {
      Object[] aIds = sublist.toArray();

      // A new base query is built for each sublist, because the IN criterion and the ordering are
      // added to that query object.
      SimpleJoinQuery query = getBaseSystemConfIdQuery(map);
      Criteria crit = query.getCriteria();
      crit.add(crit.in("id", aIds));
      //order results
      OrderBy order = query.getOrderBy();
      order.add(order.ascending("Position")); 

      allConfs.addAll(super.loadList(query,con));
    }
    // Each query sorts only its own batch by Position. With two or more batches the joined list is
    // sorted again through getPosition, and Collections.sort keeps equal positions in their
    // current order. With one batch the database order is already correct.
    if(sublists.size() > 1)
    {
      // need re-sort by position if it is required to query multiple times:
      GenericFieldComparator<Conference> comp = new GenericFieldComparator<Conference>("getPosition", Conference.class);
      Collections.sort(allConfs, comp);
    }

    return allConfs;
  }

  @Override
  public final List<Forum> loadForumNumberByCourseIdDash(Id courseId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadForumNumberByCourseIdDash(courseId, null);
  }

  @Override
  public final List<Forum> loadForumNumberByCourseIdDash(Id courseId,
      Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    // Runs the stored procedure through runQuery and returns the forums collected from its cursor,
    // which is an empty list if there were none.
    ExecDashForumNumber query = new ExecDashForumNumber(courseId);
    runQuery(query);
    return query.getResult();
  }

  @Override
  public final List<Conference> loadConferenceWithStatusByCourseId(
      Id courseId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadConferenceWithStatusByCourseId(courseId, null);
  }

  @Override
  public final List<Conference> loadConferenceWithStatusByCourseId(
      Id courseId, Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    LoadConferenceAndStatusQuery query = new LoadConferenceAndStatusQuery(
        courseId);
    // Returns the conferences with their counts, in cursor order, or an empty list if the cursor
    // had no rows.
    runQuery(query);
    return query.getResult();
  }

  @Override
  public final List<Forum> loadDashboardDetails(Id courseId, Id userId) throws KeyNotFoundException,
      PersistenceException 
  {
    return loadDashboardDetails(courseId, userId, null);
  }

  @Override
  public final List<Forum> loadDashboardDetails(Id courseId,
      Id userId, Connection con) throws KeyNotFoundException,
      PersistenceException 
  {
    // Returns one Forum per cursor row for this course and user, each carrying its post
    // statistics.
    ExecDashboardDetails query = new ExecDashboardDetails(courseId, userId);
    runQuery(query);
    return query.getResult();
  }

  @Override
  public final ForumStatus loadForumDashboardDetails(Id forumId, Id userId)throws  PersistenceException 
  {
    // The id is expected to be a forum id, and the constructor's data-type check sends it as
    // forum_pk1. The result is null when the cursor is empty.
    ExecForumDashboardDetails query = new ExecForumDashboardDetails(forumId, userId);
    runQuery(query);
    return (ForumStatus)query.getResult();
  }

  @Override
  public ForumStatus loadMessageDashboardDetails(Id messageId, Id userId) throws PersistenceException
  {
    // Any id that is not of Forum type is sent as message_pk1. The result is null when the cursor
    // is empty.
    ExecForumDashboardDetails query = new ExecForumDashboardDetails(messageId, userId);
    runQuery(query);
    return (ForumStatus)query.getResult();
  }

  /**
   * Runs a query through the platform persistence manager inside AccessController.doPrivileged, so
   * it runs with this code's own permissions. Checked exceptions from inside arrive wrapped in
   * PrivilegedActionException and are rethrown as PersistenceException carrying the original
   * cause. Runtime exceptions pass through unwrapped.
   */
  private void runQuery(final Query query) throws PersistenceException
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {
          BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
          bbpm.runDbQuery(query);
          // The return value is unused. Results are kept in the query object, and the caller reads
          // them with getResult after this returns.
          return null;
        }

      });
    } catch (PrivilegedActionException e)
    {
      throw new PersistenceException(e.getCause());
    }
  }


}
