/*
 * Covers users through their loader and persister and through searches. One test saves a user,
 * reloads it by name and by id, updates it and deletes it. Another enrols two users in two courses
 * and an organization and checks the enrolment-count searches. A third checks a last-name prefix
 * search. The last writes a user licence limit into the system registry with plain JDBC and
 * expects the next save to be refused. newUser and removeUser are package-visible, so
 * UserXmlArchiveTest builds and clears its users the same way.
 */
package blackboard.persist.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.SearchHelper;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users saved, read and deleted through their loader and persister (users_cr / users_rm), the
 * user-count licence of users_cr refusing a user past the limit, users found by their numbers
 * of course and organization enrolments (UserSearch, dbo.count_course_enrollments and
 * dbo.count_org_enrollments) and by their last name.
 */
public class UserDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Fills the fields the tests read back; the e-mail's local part is the user name in lower case,
   * so P3-CRUD gives p3-crud.
   */
  static User newUser(String userName)
  {
    User user = new User();
    user.setUserName(userName);
    user.setPassword("5F9706BFAF87B74CDA08AE7B830DC6D0");
    user.setGivenName("Ada");
    user.setFamilyName("Tester");
    user.setEmailAddress(userName.toLowerCase() + "@example.org");
    return user;
  }

  /**
   * Deletes a user left by an earlier run, found by name; a missing user is ignored, so a test can
   * start either way.
   */
  static void removeUser(String userName) throws Exception
  {
    try
    {
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName(userName).getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
  }

  @Test
  public void persistLoadDelete() throws Exception
  {
    // The user is created as P3-CRUD but cleared and loaded as p3-crud, so the test expects the
    // lower-case name to find it.
    removeUser("p3-crud");
    User user = newUser("P3-CRUD");
    UserDbPersister.Default.getInstance().persist(user);

    User loaded = UserDbLoader.Default.getInstance().loadByUserName("p3-crud");
    // Matching ids show that the loaded row is the one persist just wrote.
    assertEquals(user.getId(), loaded.getId());
    assertEquals("Ada", loaded.getGivenName());
    assertEquals("p3-crud@example.org", loaded.getEmailAddress());

    // Persisting the loaded object, which holds an id, updates the row rather than inserting a new
    // one.
    loaded.setFamilyName("Changed");
    UserDbPersister.Default.getInstance().persist(loaded);
    assertEquals("Changed", UserDbLoader.Default.getInstance().loadById(user.getId()).getFamilyName());

    UserDbPersister.Default.getInstance().deleteById(user.getId());
    try
    {
      UserDbLoader.Default.getInstance().loadByUserName("p3-crud");
      fail("deleted user still loads");
    }
    catch (KeyNotFoundException e)
    {
      // deleted
    }
  }

  @Test
  public void usersFoundByEnrolmentCounts() throws Exception
  {
    long run = System.nanoTime();
    // ann ends with two course enrolments and one organization enrolment; bob ends with one course
    // and no organization.
    User ann = savedUser("p3-enrol-a" + run);
    User bob = savedUser("p3-enrol-b" + run);
    Course course1 = newCourse("P3-ENR-C1-" + run, Course.ServiceLevel.FULL);
    Course course2 = newCourse("P3-ENR-C2-" + run, Course.ServiceLevel.FULL);
    Course org = newCourse("P3-ENR-O-" + run, Course.ServiceLevel.COMMUNITY);
    enrol(ann, course1);
    enrol(ann, course2);
    enrol(ann, org);
    enrol(bob, course1);

    // an administrator's search (system.user.VIEW): no domain restriction
    UserSearch courses = SearchHelper.getEnrollmentSearch(1, SearchOperator.GreaterThan, true);
    courses.setCheckSysRoleEntitlement(false);
    List<Id> found = ids(UserDbLoader.Default.getInstance().loadByUserSearch(courses));
    assertTrue(found.contains(ann.getId()));
    assertFalse(found.contains(bob.getId()));

    // An organization count equal to 0: bob, with none, matches and ann, with one, does not.
    UserSearch orgs = SearchHelper.getEnrollmentSearch(0, SearchOperator.Equals, false);
    orgs.setCheckSysRoleEntitlement(false);
    found = ids(UserDbLoader.Default.getInstance().loadByUserSearch(orgs));
    assertFalse(found.contains(ann.getId()));
    assertTrue(found.contains(bob.getId()));

    try
    {
      // Contains compares text, so building an enrolment-count search with it must throw
      // IllegalArgumentException.
      SearchHelper.getEnrollmentSearch(1, SearchOperator.Contains, true);
      fail("a text operator taken for an enrolment count");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }

  @Test
  public void usersFoundByLastName() throws Exception
  {
    long run = System.nanoTime();
    User ann = newUser("p3-name-a" + run);
    // The names Name_ and NameX differ only where '_' stands; if '_' acted as a one-character
    // wildcard, the NAME_ prefix would also match bob.
    ann.setFamilyName("Name_" + run);
    UserDbPersister.Default.getInstance().persist(ann);
    User bob = newUser("p3-name-b" + run);
    bob.setFamilyName("NameX" + run);
    UserDbPersister.Default.getInstance().persist(bob);

    // case differs; '_' is matched as itself
    UserSearch search = SearchHelper.getNameSearch(UserSearch.SearchKey.FamilyName, SearchOperator.StartsWith, "NAME_" + run);
    search.setCheckSysRoleEntitlement(false);
    List<Id> found = ids(UserDbLoader.Default.getInstance().loadByUserSearch(search));
    assertTrue(found.contains(ann.getId()));
    assertFalse(found.contains(bob.getId()));
  }

  private static User savedUser(String userName) throws Exception
  {
    User user = newUser(userName);
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  private static Course newCourse(String courseId, Course.ServiceLevel level) throws Exception
  {
    Course course = new Course();
    course.setCourseId(courseId);
    // The batch uid and title repeat the per-run course id, so the three courses of a run stay
    // distinct.
    course.setBatchUid(courseId);
    course.setTitle(courseId);
    course.setServiceLevelType(level);
    CourseDbPersister.Default.getInstance().persist(course);
    return course;
  }

  /**
   * Each call stores one student membership; the enrolment counts the searches see come from these
   * rows.
   */
  private static void enrol(User user, Course course) throws Exception
  {
    CourseMembership membership = new CourseMembership();
    membership.setUserId(user.getId());
    membership.setCourseId(course.getId());
    membership.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(membership);
  }

  private static List<Id> ids(List<User> users)
  {
    List<Id> ids = new ArrayList<Id>();
    for (User user : users)
    {
      ids.add(user.getId());
    }
    return ids;
  }

  @Test
  public void userLicenceLimitRefusesNewUser() throws Exception
  {
    // Clears any earlier p3-licence user, so the save below is a fresh insert.
    removeUser("p3-licence");
    // With a limit of 0, any new user is past the limit.
    setLicenceLimit("0");
    try
    {
      UserDbPersister.Default.getInstance().persist(newUser("p3-licence"));
      fail("user persisted past the licensed number of users");
    }
    catch (MaxUsersLicenseLimitException e)
    {
      // refused by users_cr
    }
    finally
    {
      // Passing null only deletes the key, leaving no user_license_limit row whether or not the
      // save was refused.
      setLicenceLimit(null);
    }
  }

  /**
   * Deletes any user_license_limit row first, so at most one remains, then inserts the new value
   * only when limit is not null; the connection goes back to the manager in finally even if a
   * statement throws.
   */
  private static void setLicenceLimit(String limit) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      try (PreparedStatement stmt = con.prepareStatement("DELETE FROM system_registry WHERE registry_key = ?"))
      {
        stmt.setString(1, "user_license_limit");
        stmt.executeUpdate();
      }
      if (limit != null)
      {
        try (PreparedStatement stmt = con.prepareStatement(
            "INSERT INTO system_registry (registry_key, registry_value) VALUES (?, ?)"))
        {
          stmt.setString(1, "user_license_limit");
          stmt.setString(2, limit);
          stmt.executeUpdate();
        }
      }
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
