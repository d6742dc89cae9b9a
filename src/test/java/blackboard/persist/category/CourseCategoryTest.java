package blackboard.persist.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * P3-23: a course category saved (gateway_categories_cr) and found by title, a course filed in it, an
 * institution role linked to it and read back with the heavy load, the link removed, and the
 * category deleted with its members (gateway_categories_rm).
 */
public class CourseCategoryTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void categoryWithCourseAndRole() throws Exception
  {
    CourseCategoryDbLoader loader = CourseCategoryDbLoader.Default.getInstance();
    CourseCategoryDbPersister persister = CourseCategoryDbPersister.Default.getInstance();
    try
    {
      persister.deleteById(loader.loadByTitle("P3 Science").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    PortalRole role;
    try
    {
      role = PortalRoleDbLoader.Default.getInstance().loadByRoleId("P3_CATEGORY_ROLE");
    }
    catch (KeyNotFoundException e)
    {
      role = new PortalRole();
      role.setRoleID("P3_CATEGORY_ROLE");
      role.setRoleName("Category role of part three");
      PortalRoleDbPersister.Default.getInstance().persist(role);
    }

    BbCourseCategory category = new BbCourseCategory();
    category.setTitle("P3 Science");
    category.setIsAvailable(true);
    persister.persist(category);
    assertEquals(category.getId(), loader.loadByTitle("P3 Science").getId());

    Id courseId = Id.generateId(Course.DATA_TYPE, 930010);
    BbCourseCategoryMembership membership = new BbCourseCategoryMembership();
    membership.setCategoryId(category.getId());
    membership.setCourseId(courseId);
    CourseCategoryMembershipDbPersister.Default.getInstance().persist(membership);
    assertEquals(1, CourseCategoryMembershipDbLoader.Default.getInstance().loadByCourseId(courseId).size());

    persister.persistRoleAssociation(category, role);
    BbCourseCategory heavy = loader.loadById(category.getId(), null, true);
    assertEquals(1, heavy.getPortalRoles().size());
    assertEquals("P3_CATEGORY_ROLE", heavy.getPortalRoles().get(0).getRoleID());
    persister.removeRoleAssociation(category, role);
    assertTrue(loader.loadById(category.getId(), null, true).getPortalRoles().isEmpty());

    persister.deleteById(category.getId());
    assertTrue(CourseCategoryMembershipDbLoader.Default.getInstance().loadByCourseId(courseId).isEmpty());
    try
    {
      loader.loadByTitle("P3 Science");
      fail("deleted category still loads");
    }
    catch (KeyNotFoundException e)
    {
      // deleted
    }
  }
}
