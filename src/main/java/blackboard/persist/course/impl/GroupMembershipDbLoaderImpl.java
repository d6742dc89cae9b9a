/*
 * Implements the checked-exception loader interface by handing each call to a new
 * GroupMembershipDAO and passing any PersistenceRuntimeException to convertToCheckedPE. Every load
 * comes in two forms. The form without a Connection passes null to the other, and the Connection
 * is not handed on to the DAO.
 */
package blackboard.persist.course.impl;

import blackboard.base.BbList;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;

import java.sql.Connection;
import java.util.List;

public class GroupMembershipDbLoaderImpl
  extends NewBaseDbLoader<GroupMembership>
  implements GroupMembershipDbLoader
{
  public GroupMembership loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Single-row load by primary key through the DAO's inherited loadById.
   */
  public GroupMembership loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    GroupMembership member = null;
    try {
      member = GroupMembershipDAO.get().loadById(id);
    } catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }
    return member;
  }

  public BbList<GroupMembership> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  public BbList<GroupMembership> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    BbList<GroupMembership> members = null;
    try {
      // The DAO's list is copied into a BbList to match the interface's return type.
      members = new BbList(GroupMembershipDAO.get().loadByCourseId(courseId));
    }
    catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }
    return members;
  }

  public BbList<GroupMembership> loadByGroupId(Id groupId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByGroupId(groupId, null);
  }

  public BbList<GroupMembership> loadByGroupId(Id groupId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    BbList<GroupMembership> members = null;
    try {
      // Members come back in courseMembershipId order, as the DAO query sorts them.
      members = new BbList(GroupMembershipDAO.get().loadByGroupId(groupId));
    }
    catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }
    return members;
  }

  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByGroupAndUserId(groupId, userId, null);
  }

  /**
   * Returns the one membership linking the user to the group through the user's course membership.
   */
  public GroupMembership loadByGroupAndUserId(Id groupId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    GroupMembership member = null;
    try {
      member = GroupMembershipDAO.get().loadByGroupAndUserId(groupId, userId);
    } catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }

    return member;
  }

  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByGroupAndRole(groupId, role, null);
  }

  /**
   * Returns the DAO's list directly, without wrapping it in a BbList.
   */
  public List<GroupMembership> loadByGroupAndRole(Id groupId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException
  {
    List<GroupMembership> members = null;
    try {
      members = GroupMembershipDAO.get().loadByGroupAndRole(groupId, role);
    } catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }

    return members;
  }
}
