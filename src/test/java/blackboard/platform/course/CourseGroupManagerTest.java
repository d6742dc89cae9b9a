/*
 * Exercises the course group manager against the database. Fixed-name courses are found and
 * emptied, or created, at the start of each test. Emptying deletes course memberships first and
 * then the groups through removeGroups, so reruns start with no groups. The journal test uses a
 * new course name on every run instead. The group role grant goes in through grantToParticipant
 * before the entitlement check and comes out in finally, together with the entitlement record.
 */
package blackboard.platform.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.modulepage.GroupModulePage;
import blackboard.platform.modulepage.GroupModulePageManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.GroupRole;
import blackboard.platform.security.persist.EntitlementDbLoader;
import blackboard.platform.security.persist.EntitlementDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A group set created with two numbered groups (groups_cr, each with its discussion board),
 * a course member enrolled in one group (group/enroll_all_in), the member's group role (the default
 * BB_PARTICIPANT) with an entitlement granted to it in group_role_entitlement, a deleted group's
 * journal deleted with it, and a plain group refused as a set; two plain groups made with their
 * pages (a tab each, with the group modules) and a member.
 */
public class CourseGroupManagerTest
{
  /**
   * The same uid names the entitlement record and its grant row, so the lookup by uid and the SQL
   * delete by uid both reach the test's entitlement.
   */
  private static final String GROUP_UID = "p3.test.group-role.EXECUTE";

  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void groupSetWithMember() throws Exception
  {
    Course course;
    try
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-GROUPS");
      // An earlier run left memberships and groups in this course; clearing both means the set
      // created below is the course's only group set.
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
      removeGroups(course);
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-GROUPS");
      course.setTitle("Groups");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName("p3-grouped");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p3-grouped");
      user.setGivenName("Group");
      user.setFamilyName("Member");
      UserDbPersister.Default.getInstance().persist(user);
    }
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    Group set = new Group();
    set.setCourseId(course.getId());
    set.setTitle("Lab");
    set.setGroupSet(true);
    CourseGroupManager manager = CourseGroupManagerFactory.getInstance();
    // Two groups are made in the set, and the assertions show they are titled from the set's title
    // plus a number: Lab 1 and Lab 2.
    manager.createGroupSet(set, 2);

    List<Group> groups = GroupDAO.get().loadGroupSetList(set.getId());
    assertEquals(2, groups.size());
    assertEquals("Lab 1", groups.get(0).getTitle());
    assertEquals(course.getId(), groups.get(0).getCourseId());
    Group stale = groups.get(1);
    // The title is changed only in memory; saving availability attributes must not write it, so
    // the reloaded group is still Lab 2.
    stale.setTitle("Stale");
    manager.persistGroupAvailabilityAttributes(stale);
    assertEquals("Lab 2", GroupDAO.get().loadGroupSetList(set.getId()).get(1).getTitle());
    // The loaded owner is not asserted; the call only has to complete without an exception for the
    // second group's discussion board.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    ((ConferenceOwnerDbLoader) pm.getLoader(ConferenceOwnerDbLoader.TYPE)).loadByGroupId(groups.get(1).getId());

    // Group members are set by course membership id, while belongsToGroup is asked by user id, so
    // the check spans both tables.
    GroupMembershipDAO.get().setGroupMembers(groups.get(0).getId(), Collections.singleton(cm.getId()));
    assertTrue(GroupDAO.get().belongsToGroup(groups.get(0).getId(), user.getId()));
    assertFalse(GroupDAO.get().belongsToGroup(groups.get(1).getId(), user.getId()));

    GroupMembership member = GroupMembershipDbLoader.Default.getInstance()
        .loadByGroupAndUserId(groups.get(0).getId(), user.getId());
    // No role was set on the membership, so this is the default participant role.
    GroupRole role = member.getRole();
    assertEquals("BB_PARTICIPANT", role.getIdentifier());
    // An entitlement left over from an interrupted run is deleted first, so the persist below
    // creates it anew.
    Entitlement old = EntitlementDbLoader.Default.getInstance().loadByEntitlementUid(GROUP_UID);
    if (old != null)
    {
      EntitlementDbPersister.Default.getInstance().deleteById(old.getId());
    }
    Entitlement entitlement = new Entitlement(GROUP_UID);
    entitlement.setLabel(GROUP_UID);
    EntitlementDbPersister.Default.getInstance().persist(entitlement);
    // The grant is added only once the entitlement exists, and it is removed in finally, so a
    // failed assertion leaves no grant row for later runs.
    grantToParticipant(true);
    try
    {
      assertTrue(role.getEntitlements().has(entitlement));
    }
    finally
    {
      grantToParticipant(false);
      EntitlementDbPersister.Default.getInstance().deleteById(entitlement.getId());
    }
  }

  /**
   * A deleted group's journal goes with it (the journal lifecycle handler); another group's stays.
   */
  @Test
  public void deletedGroupLosesItsJournal() throws Exception
  {
    Course course = new Course();
    // The nanoTime suffix gives a new course on every run, so this test needs no reset.
    course.setCourseId("P3-GROUP-JOURNALS-" + System.nanoTime());
    course.setTitle("Group journals");
    CourseDbPersister.Default.getInstance().persist(course);
    Group set = new Group();
    set.setCourseId(course.getId());
    set.setTitle("Team");
    set.setGroupSet(true);
    CourseGroupManager manager = CourseGroupManagerFactory.getInstance();
    manager.createGroupSet(set, 2);
    List<Group> groups = GroupDAO.get().loadGroupSetList(set.getId());
    for (Group group : groups)
    {
      // Each group gets its own group blog, the journal whose deletion is checked below.
      BlogDAO.get().persist(Blog.newGroupBlog(group, true));
    }

    // Deleting the first group must also delete its blog, while the second group keeps its one
    // blog.
    manager.deleteGroup(groups.get(0).getId());
    assertEquals(1, GroupDAO.get().loadGroupSetList(set.getId()).size());
    assertTrue(BlogDAO.get().loadByGroupId(groups.get(0).getId()).isEmpty());
    assertEquals(1, BlogDAO.get().loadByGroupId(groups.get(1).getId()).size());
  }

  @Test
  public void plainGroupsWithTheirPages() throws Exception
  {
    Course course;
    try
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-PLAIN-GROUPS");
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
      removeGroups(course);
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-PLAIN-GROUPS");
      course.setTitle("Plain groups");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    // Uses the existing administrator account, so this test relies on that user being present.
    User user = UserDbLoader.Default.getInstance().loadByUserName("administrator");
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    Group[] groups = new Group[2];
    for (int i = 0; i < groups.length; i++)
    {
      groups[i] = new Group();
      groups[i].setCourseId(course.getId());
      groups[i].setTitle("Study " + i);
      // Persisting a plain group also gives it its own tab; the assertion below checks that the
      // two tabs differ.
      CourseGroupManagerFactory.getInstance().persistGroup(groups[i]);
    }
    GroupMembershipDAO.get().setGroupMembers(groups[0].getId(), Collections.singleton(cm.getId()));

    assertFalse(groups[0].getTabId().equals(groups[1].getTabId()));
    for (Group group : groups)
    {
      Group loaded = GroupDAO.get().loadById(group.getId());
      assertEquals(group.getTabId(), loaded.getTabId());
      GroupModulePage page = GroupModulePageManagerFactory.getInstance().getPageByGroup(loaded);
      // The module page found for the reloaded group must be laid out on the same tab the group
      // was saved with.
      assertEquals(group.getTabId(), page.getLayoutFamily().getTabId());
    }
    assertTrue(GroupDAO.get().belongsToGroup(groups[0].getId(), user.getId()));
    assertFalse(GroupDAO.get().belongsToGroup(groups[1].getId(), user.getId()));
  }

  @Test
  public void plainGroupIsNotASet()
  {
    Group group = new Group();
    group.setTitle("Single");
    try
    {
      // The group is not flagged as a set and has no course id, so only an
      // IllegalArgumentException lets the test pass.
      CourseGroupManagerFactory.getInstance().createGroupSet(group, 2);
      fail("a plain group was created as a set");
    }
    catch (IllegalArgumentException e)
    {
      // refused before anything is written
    }
  }

  /**
   * Nothing persists group role grants: the test's row in group_role_entitlement goes by plain SQL.
   */
  private static void grantToParticipant(boolean grant) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    // The row for GROUP_UID is always deleted first, so a grant called twice still leaves one row,
    // and a call with false only removes it.
    try (PreparedStatement remove = con.prepareStatement("DELETE FROM group_role_entitlement WHERE entitlement_uid = ?");
         PreparedStatement add = con.prepareStatement(
             "INSERT INTO group_role_entitlement (group_role, entitlement_uid) VALUES (?, ?)"))
    {
      remove.setString(1, GROUP_UID);
      remove.executeUpdate();
      if (grant)
      {
        add.setString(1, "BB_PARTICIPANT");
        add.setString(2, GROUP_UID);
        add.executeUpdate();
      }
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }

  /**
   * Group deletion runs group_users_rm by groups_pk1, which MariaDB cannot tell from a delete by pk1:
   * the members go by plain SQL, the groups through groups_rm.
   */
  private static void removeGroups(Course course) throws Exception
  {
    // Plain SQL needs the course's numeric key, which is read from the PkId.
    int pk1 = ((PkId) course.getId()).getPk1();
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    // The members of all the course's groups go in one statement. Each group is then removed one
    // by one, by passing its pk1 to groups_rm.
    try (PreparedStatement users = con.prepareStatement(
             "DELETE FROM group_users WHERE groups_pk1 IN (SELECT pk1 FROM groups WHERE crsmain_pk1 = ?)");
         PreparedStatement groups = con.prepareStatement("SELECT pk1 FROM groups WHERE crsmain_pk1 = ?");
         CallableStatement remove = con.prepareCall("{call groups_rm(?)}"))
    {
      users.setInt(1, pk1);
      users.executeUpdate();
      groups.setInt(1, pk1);
      try (ResultSet rs = groups.executeQuery())
      {
        while (rs.next())
        {
          remove.setInt(1, rs.getInt(1));
          remove.execute();
        }
      }
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
