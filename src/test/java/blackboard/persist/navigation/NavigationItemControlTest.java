/*
 * Checks tool access and child loading through a NavigationItemControl looked up by an entry's
 * internal handle. The test stores an application enabled only under the course mask and an entry
 * enabled for courses and organizations. It then asks the control about a plain user and a guest
 * against unsaved courses of the full and community service levels. It ends by storing two
 * children of the entry with different component types and counting what the control loads.
 */
package blackboard.persist.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Access to a tool through NavigationItemControl (made outside a course context, so the
 * course's own tool settings are not consulted). A course tool is open to a user in a course, shut
 * in an organization (the tool's mask), and a guest is refused where the tool admits no guests.
 */
public class NavigationItemControlTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds an unsaved course holding only an id and a service level, which is all userHasAccess is
   * given; the nanoTime remainder keeps its sign, so the id lies between 10001 and 189999.
   */
  private static Course course(Course.ServiceLevel level) throws Exception
  {
    Course course = new Course();
    course.setId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    course.setServiceLevelType(level);
    return course;
  }

  @Test
  public void courseToolAccessFollowsMasksAndCourseSetting() throws Exception
  {
    // A per-run name keys the application, the entry handle and the child handles, so rows from
    // earlier runs cannot collide.
    String name = "p4_access_" + System.nanoTime();
    NavigationApplication app = new NavigationApplication();
    app.setApplication(name);
    app.setLabel("Tool");
    // The application's mask admits courses only, so the community-level organization below is
    // refused even though the entry's own mask includes organizations.
    app.setIsEnabledMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    NavigationItem item = new NavigationItem();
    item.setApplication(name);
    item.setInternalHandle(name + "_entry");
    item.setComponentType(NavigationItem.ComponentType.COURSE_ENTRY);
    item.setNavigationType(NavigationItem.NavigationType.COURSE);
    item.setIsEnabledMask(new Mask(Mask.NAVITEM_COURSE | Mask.NAVITEM_ORG));
    NavigationItemDbPersister.Default.getInstance().persist(item);

    // The student keeps the default system role of a new User, unlike the guest.
    User student = new User();
    User guest = new User();
    guest.setSystemRole(User.SystemRole.GUEST);
    NavigationItemControl control = NavigationItemControl.createInstance(name + "_entry");

    Course open = course(Course.ServiceLevel.FULL);
    // The full-level course is open to the plain user, while the guest is refused.
    assertTrue(control.userHasAccess(student, open));
    assertFalse(control.userHasAccess(guest, open));

    Course org = course(Course.ServiceLevel.COMMUNITY);
    assertFalse(control.userHasAccess(student, org));

    // children of one component type leave all the entry's children loadable
    child(name, name + "_a", name + "_entry", NavigationItem.ComponentType.CHILD);
    child(name, name + "_b", name + "_entry", NavigationItem.ComponentType.MENU_ITEM);
    // Both children name the entry's handle as their family; only the one of type CHILD passes the
    // filtered load, while loadChildren returns both.
    assertEquals(1, control.loadChildrenByfamilyAndComponentType(NavigationItem.ComponentType.CHILD).size());
    assertEquals(2, control.loadChildren().size());
  }

  /**
   * Stores a child entry whose family is the parent's handle; unlike the entry above, it sets no
   * enabled mask.
   */
  private static void child(String app, String handle, String family, NavigationItem.ComponentType type) throws Exception
  {
    NavigationItem item = new NavigationItem();
    item.setApplication(app);
    item.setInternalHandle(handle);
    item.setFamily(family);
    item.setComponentType(type);
    item.setNavigationType(NavigationItem.NavigationType.COURSE);
    NavigationItemDbPersister.Default.getInstance().persist(item);
  }
}
