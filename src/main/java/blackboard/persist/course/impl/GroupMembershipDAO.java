/*
 * Reads, writes and deletes group membership rows, and after each change calls every extension
 * registered at the group-membership listener point with the affected group id. Single-row saves
 * and deletes go through the inherited DAO support. Loads by course, by group and user, or by
 * group and role use private query classes that write their own SQL, joining the membership table
 * to the group or course-membership table. List loads by id sets share one inner join to course
 * memberships and keep only the membership from each row. Each get() builds a fresh DAO, and the
 * query classes call get() themselves to reach the column map.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.course.GroupMembershipListener;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupMembershipDAO
    extends SimpleDAO<GroupMembership>
{
  /**
   * Returned by executeQuery when the join yields nothing; the one instance is shared by every
   * such call.
   */
  private static List<GroupMembership> EMPTY_LIST = new ArrayList<GroupMembership>();

  /**
   * Private, so instances come only from get(); binds the DAO to GroupMembership under the mapping
   * name "GroupMembership".
   */
  private GroupMembershipDAO()
  {
    super(GroupMembership.class, "GroupMembership");
  }

  /**
   * A new DAO is built on each call; nothing here caches it.
   */
  public static GroupMembershipDAO get()
  {
    return new GroupMembershipDAO();
  }

  /**
   * Listeners run only after super.persist returns, so a save that throws notifies no one; the
   * group id is read from the saved object.
   */
  public void persist(GroupMembership groupMembership)
  {
    super.persist(groupMembership);
    notifyUpdate(groupMembership.getGroupId());
  }

  /**
   * Rows come back ordered by group, then by course membership (see LoadByCourseIdQuery).
   */
  public List<GroupMembership> loadByCourseId(Id courseId)
  {
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    return getDAOSupport().loadList(query);
  }

  public List<GroupMembership> loadByGroupId(Id groupId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    // Ordering by courseMembershipId gives callers a stable member order within the group.
    query.addOrderBy("courseMembershipId");
    return getDAOSupport().loadList(query);
  }

  /**
   * Finds the group's row whose course membership belongs to the given user, through the join in
   * LoadByGroupAndUserIdQuery.
   */
  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId)
      throws KeyNotFoundException
  {
    LoadByGroupAndUserIdQuery query = new LoadByGroupAndUserIdQuery(groupId,
        userId);
    return (GroupMembership)getDAOSupport().load(query);
  }

  /**
   * Matches the course membership's role column against the role's identifier string; role must
   * not be null, because getIdentifier is called on it directly.
   */
  public List<GroupMembership> loadByGroupAndRole(Id groupId,
      final CourseMembership.Role role) {
    LoadByGroupAndRoleQuery query = new LoadByGroupAndRoleQuery(groupId, role);
    return getDAOSupport().loadList(query);
  }

  /**
   * Either list may be null to drop that filter, and with both null every membership that has a
   * course membership is returned. For example, ids [A, B] with courses null filter on gm.id IN
   * (A, B).
   */
  public List<GroupMembership> loadByIdAndCourseId(List<Id> groupMembershipIdList, List<Id> courseIdList)
  {
    SimpleJoinQuery query = joinCrsUserToGrpUser();
    Criteria criteria = query.getCriteria();
     if (groupMembershipIdList != null)
     {
      // "gm" is the membership side of the join built in joinCrsUserToGrpUser.
      CriterionBuilder builder = criteria.createBuilder("gm");
      criteria.add(builder.in("id", groupMembershipIdList.toArray()));
     }
    if (courseIdList != null)
    {
      // "cm" is the course-membership side, so CourseId restricts results to memberships whose
      // enrolment is in one of the courses.
      CriterionBuilder builder = criteria.createBuilder("cm");
      criteria.add(builder.in("CourseId", courseIdList.toArray()));
    }
    return executeQuery(query);
  }

  /**
   * Same shape as loadByIdAndCourseId, but the membership filter is on courseMembershipId.
   */
  public List<GroupMembership> loadByCourseMembershipIdandCourseId(List<Id> courseMembershipIdList, List<Id> courseIdList)
  {
    SimpleJoinQuery query = joinCrsUserToGrpUser();
    Criteria criteria = query.getCriteria();
     if (courseMembershipIdList != null)
     {
      CriterionBuilder builder = criteria.createBuilder("gm");
      criteria.add(builder.in("courseMembershipId", courseMembershipIdList.toArray()));
     }
    if (courseIdList != null)
    {
      CriterionBuilder builder = criteria.createBuilder("cm");
      criteria.add(builder.in("CourseId", courseIdList.toArray()));
    }
    return executeQuery(query);
  }

  /**
   * Same shape again, filtering memberships by groupId.
   */
  public List<GroupMembership> loadByGroupIdAndCourseId(List<Id> groupIdList, List<Id> courseIdList)
  {
    SimpleJoinQuery query = joinCrsUserToGrpUser();
    Criteria criteria = query.getCriteria();
     if (groupIdList != null)
     {
      CriterionBuilder builder = criteria.createBuilder("gm");
      criteria.add(builder.in("groupId", groupIdList.toArray()));
     }
    if (courseIdList != null)
    {
      CriterionBuilder builder = criteria.createBuilder("cm");
      criteria.add(builder.in("CourseId", courseIdList.toArray()));
    }
    return executeQuery(query);
  }

  /**
   * Joins the course-membership map as "cm", matching its id to gm's courseMembershipId. Because
   * the join is inner, a membership with no matching course membership is never returned.
   */
  private SimpleJoinQuery joinCrsUserToGrpUser()
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "gm");
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseMembershipDbMap.MAP, "cm", "id", "courseMembershipId", false);
    return query;
  }

  /**
   * Each result row holds one object per joined map, and element 0 is the GroupMembership. The
   * course membership is dropped, so rows [[gm1, cm1], [gm2, cm2]] become [gm1, gm2].
   */
  private List<GroupMembership> executeQuery(SimpleJoinQuery query)
  {
    getDAOSupport().execute(query);
    List<List<GroupMembership>> list = query.getResults();
    if ((list == null) || (list.size() == 0)) {
      return EMPTY_LIST;
    }
    ArrayList<GroupMembership> gmRecords = new ArrayList<GroupMembership>();
    for (List<GroupMembership> innerList : list) {
      gmRecords.add((GroupMembership)innerList.get(0));
    }
    return gmRecords;
  }

  /**
   * count(1) always yields exactly one row, so next() is called once without a check; finally
   * closes the helper even when the query throws.
   */
  public int getEnrollmentsByGroup(Id groupId)
  {
      JdbcQueryHelper query = new JdbcQueryHelper(
              "select count(1) from group_users where groups_pk1=? ");
      query.setId(1, groupId);
      try {
        query.executeQuery();
        query.next();
        return query.getInt(1);
      } finally {
        query.close();
      }
  }
  
  /**
   * Reads the row's group id before deleting, so listeners can be told which group changed once
   * the row is gone.
   */
  public void deleteById(Id id)
    throws PersistenceRuntimeException
  {
    try
    {
      JdbcQueryHelper getGroupId = new JdbcQueryHelper(
          "select groups_pk1 from group_users where pk1 = ?");
      getGroupId.setId(1, id);
      getGroupId.executeQuery();
      Id groupId = null;
      try {
          getGroupId.executeQuery();
          // No row with this pk1: returns without deleting or notifying.
          if (!getGroupId.next()) {
            return;
          }
          groupId = getGroupId.getId(1, Group.DATA_TYPE);
      } finally {
          getGroupId.close();
      }

      // The delete goes through the mapped delete procedure keyed by id, and listeners run only
      // after it succeeds.
      DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
      query.addParameter("id", id);
      getDAOSupport().execute(query);
      notifyUpdate(groupId);
    }
    catch (PersistenceRuntimeException pre) {
      throw pre; 
    }
    catch (RuntimeException re) { throw new PersistenceRuntimeException(re.getCause()); }
  }

  /**
   * Removes every membership of the group and fires onAllMembersRemoved instead of
   * onMembersUpdated.
   */
  public void deleteByGroupId(Id groupId) {
    DeleteProcedureQuery query = new DeleteProcedureQuery(getDAOSupport().getMap());
    query.addParameter("groupId", groupId);
    getDAOSupport().execute(query);
    notifyAllRemoved(groupId);
  }

  /**
   * Makes the group's members match the given course-membership ids. An empty set goes to
   * deleteByGroupId, which also keeps an empty IN list out of the delete and keeps
   * toCommaSeparated from being called. Example: members {1, 2, 3} and set {2, 3, 4}: the delete
   * removes 1, then enroll_all_in receives "2, 3, 4".
   */
  public void setGroupMembers(Id groupId, Set<Id> groupCourseMemberIds)
  {
    if (groupCourseMemberIds.isEmpty()) {
      deleteByGroupId(groupId);
      return;
    }

    // Step one deletes rows of this group whose courseMembershipId is outside the set; it must run
    // before the insert step.
    DeleteQuery removeAllNotInQuery = new DeleteQuery(getDAOSupport().getMap());
    Criteria criteria = removeAllNotInQuery.getCriteria();
    criteria.add(criteria.equal("groupId", groupId));
    criteria.add(criteria.not(criteria.in("courseMembershipId", groupCourseMemberIds.toArray())));
    getDAOSupport().execute(removeAllNotInQuery);

    // The ids go into the external query as a text variable built by toCommaSeparated, while the
    // group id is set as a value.
    String inClause = toCommaSeparated(groupCourseMemberIds);
    ExternalModificationQuery addAllInQuery = ExternalQueryFactory.getInstance().loadModify(
      "group/groupcontent_db_specific/enroll_all_in");
    addAllInQuery.setValue("group_id", groupId);   
    addAllInQuery.setVariable("course_user_ids", inClause);
    getDAOSupport().execute(addAllInQuery);
    notifyUpdate(groupId);
  }

  /**
   * Builds "p1, p2, ..." from each id's pk1, so {7, 9} gives "7, 9". It needs at least one
   * element, because next() is called before any hasNext(), and every Id must be a PkId for the
   * cast.
   */
  private String toCommaSeparated(Collection<Id> groupCourseMemberIds) {
    Iterator<Id> id = groupCourseMemberIds.iterator();
    StringBuilder sb = new StringBuilder();

    sb.append(((PkId)id.next()).getPk1());
    while (id.hasNext()) {
      sb.append(", ").append(((PkId)id.next()).getPk1());
    }
    return sb.toString();
  }

  /**
   * Looks up the listener extensions again on each call and calls them in turn; an exception from
   * one listener stops the rest.
   */
  private void notifyUpdate(Id groupId)
  {
    Collection listeners = (Collection)ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.groupMembershipListener");

    for (GroupMembershipListener listener : (Collection<GroupMembershipListener>)listeners)
      listener.onMembersUpdated(groupId);
  }

  /**
   * Same lookup as notifyUpdate, but calls onAllMembersRemoved.
   */
  private void notifyAllRemoved(Id groupId)
  {
    Collection listeners = (Collection)ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.groupMembershipListener");

    for (GroupMembershipListener listener : (Collection<GroupMembershipListener>)listeners)
      listener.onAllMembersRemoved(groupId);
  }

  /**
   * Selects every membership of every group in a course by joining the group table (g) on g.pk1 =
   * gu.groups_pk1 and filtering on g.crsmain_pk1.
   */
  private static class LoadByCourseIdQuery extends UnmarshallSelectQuery
  {
    Id _courseId = Id.UNSET_ID;

    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    /**
     * Reads columns under the "gu" alias, matching the select list that prepareStatement builds.
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");

      return um;
    }

    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append(
        "SELECT " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql(
        "gu"));
      sql.append(
        " FROM " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + 
        " gu, ");
      sql.append("      " + GroupDbMap.MAP.getTableName() + " g");
      sql.append(" WHERE g.crsmain_pk1 = ?");
      sql.append("       AND g.pk1 = gu.groups_pk1");
      sql.append(" ORDER BY gu.groups_pk1, gu.course_users_pk1");

      // An unset course id is rejected before a statement is prepared.
      this._courseId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, this._courseId);
      return stmt;
    }
  }

  /**
   * Joins membership (gu) to course membership (cu) on course_users_pk1, then filters by group and
   * by the course member's users_pk1.
   */
  private static class LoadByGroupAndUserIdQuery extends UnmarshallSelectQuery {
    Id _groupId = Id.UNSET_ID;
    Id _userId = Id.UNSET_ID;

    public LoadByGroupAndUserIdQuery(Id groupId, Id userId)
    {
      _groupId = groupId;
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");

      return um;
    }

    protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append(
        "SELECT " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql(
        "gu"));
      sql.append(
        " FROM " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + 
        " gu, ");
      sql.append(
        "      " + 
        CourseMembershipDbMap.MAP.getTableName() + 
        " cu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND cu.users_pk1 = ?");

      // Both ids must be set before the two parameters are bound in the order the placeholders
      // appear.
      this._groupId.assertIsSet();
      this._userId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, this._groupId);
      Bb5Util.setId(stmt, 2, this._userId);
      return stmt;
    }
  }

  /**
   * Same join as LoadByGroupAndUserIdQuery, but the second filter is cu.role.
   */
  private static class LoadByGroupAndRoleQuery extends UnmarshallSelectQuery {
    Id _groupId = Id.UNSET_ID;
    CourseMembership.Role _role = null;

    public LoadByGroupAndRoleQuery(Id groupId, CourseMembership.Role role)
    {
      _groupId = groupId;
      _role = role;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          GroupMembershipDAO.get().getDAOSupport().getMap(), "gu");

      return um;
    }

    protected Statement prepareStatement(Connection con)
      throws SQLException, PersistenceException
    {
      StringBuilder sql = new StringBuilder();
      sql.append(
        "SELECT " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getSelectColumnListSql(
        "gu"));
      sql.append(
        " FROM " + 
        GroupMembershipDAO.get().getDAOSupport().getMap().getTableName() + 
        " gu, ");
      sql.append(
        "      " + 
        CourseMembershipDbMap.MAP.getTableName() + 
        " cu");
      sql.append(" WHERE gu.groups_pk1 = ?");
      sql.append("       AND gu.course_users_pk1 = cu.pk1");
      sql.append("       AND cu.role = ?");

      this._groupId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, this._groupId);
      // The role identifier is bound as a national string, with the database-type flag passed so
      // the setter can adapt for Oracle.
      DbUtil.setNString(stmt, 2, this._role.getIdentifier(), 
        _bbDatabase.isOracle());
      return stmt;
    }
  }
}
