/*
 * Drives the course and organization category loaders and persisters through saving, lookup by
 * title, course membership, institution role links and ancestor paths. The first test removes a
 * "P3 Science" category left by an earlier run and reuses or creates a fixed role. It then removes
 * everything it adds except that role. The second test builds small trees with titles unique to
 * the run and compares loadPath results as title lists, before and after it moves a branch and
 * deletes a leaf. The helpers persist a category under an optional parent and turn categories into
 * titles.
 */
package blackboard.persist.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.category.BbAdminCategory;
import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.data.category.BbOrganizationCategory;
import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A course category saved (gateway_categories_cr) and found by title, a course filed in it, an
 * institution role linked to it and read back with the heavy load, the link removed, and the
 * category deleted with its members (gateway_categories_rm); the path of a course and of an
 * organization category (its ancestors, read from x_gateway_categories / x_community_categories).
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
      // Removes a category saved by an earlier run, so the title lookup below finds the one saved
      // here; KeyNotFoundException only means there is nothing to remove.
      persister.deleteById(loader.loadByTitle("P3 Science").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    PortalRole role;
    try
    {
      // This test never deletes the role, so later runs find it here instead of creating it.
      role = PortalRoleDbLoader.Default.getInstance().loadByRoleId("P3_CATEGORY_ROLE");
    }
    catch (KeyNotFoundException e)
    {
      role = new PortalRole();
      role.setRoleID("P3_CATEGORY_ROLE");
      role.setRoleName("Role of the category test");
      PortalRoleDbPersister.Default.getInstance().persist(role);
    }

    BbCourseCategory category = new BbCourseCategory();
    category.setTitle("P3 Science");
    category.setIsAvailable(true);
    persister.persist(category);
    // persist sets the id on the object, and the title lookup must return that same id.
    assertEquals(category.getId(), loader.loadByTitle("P3 Science").getId());

    Id courseId = Id.generateId(Course.DATA_TYPE, 930010);
    BbCourseCategoryMembership membership = new BbCourseCategoryMembership();
    membership.setCategoryId(category.getId());
    membership.setCourseId(courseId);
    CourseCategoryMembershipDbPersister.Default.getInstance().persist(membership);
    assertEquals(1, CourseCategoryMembershipDbLoader.Default.getInstance().loadByCourseId(courseId).size());

    persister.persistRoleAssociation(category, role);
    // The true flag asks for the heavy load, which fills in the linked portal roles.
    BbCourseCategory heavy = loader.loadById(category.getId(), null, true);
    assertEquals(1, heavy.getPortalRoles().size());
    assertEquals("P3_CATEGORY_ROLE", heavy.getPortalRoles().get(0).getRoleID());
    persister.removeRoleAssociation(category, role);
    // Once the link is removed, the heavy load gives an empty role list rather than null.
    assertTrue(loader.loadById(category.getId(), null, true).getPortalRoles().isEmpty());

    // the role of a root organization category is read with the heavy load of the root categories
    BbOrganizationCategory clubs = orgCategory("Clubs with role " + System.nanoTime(), null);
    OrganizationCategoryDbPersister.Default.getInstance().persistRoleAssociation(clubs, role);
    OrganizationCategoryDbLoader orgLoader = OrganizationCategoryDbLoader.Default.getInstance();
    List<String> roleIds = new ArrayList<String>();
    // UNSET_ID as the parent selects the root categories, and true loads them heavily so each
    // carries its roles; only the roles of the new category are collected.
    for (BbOrganizationCategory root : orgLoader.loadChildren(Id.UNSET_ID, true))
    {
      if (root.getId().equals(clubs.getId()))
        for (PortalRole r : root.getPortalRoles())
          roleIds.add(r.getRoleID());
    }
    assertEquals(Arrays.asList("P3_CATEGORY_ROLE"), roleIds);
    // The path of an id with no row is an empty list, not an exception.
    assertTrue(orgLoader.loadPath(Id.generateId(BbOrganizationCategory.DATA_TYPE, 999999999), null, true).isEmpty());
    OrganizationCategoryDbPersister.Default.getInstance().removeRoleAssociation(clubs, role);
    OrganizationCategoryDbPersister.Default.getInstance().deleteById(clubs.getId());

    // Deleting the category also removes its course memberships, which the empty load below
    // checks.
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

  @Test
  public void pathOfCourseAndOrganizationCategories() throws Exception
  {
    long run = System.nanoTime();
    CourseCategoryDbPersister courses = CourseCategoryDbPersister.Default.getInstance();
    BbCourseCategory science = courseCategory("Science " + run, null);
    BbCourseCategory physics = courseCategory("Physics " + run, science);
    BbCourseCategory optics = courseCategory("Optics " + run, physics);
    BbCourseCategory arts = courseCategory("Arts " + run, null);
    BbCourseCategory music = courseCategory("Music " + run, arts);
    CourseCategoryDbLoader loader = CourseCategoryDbLoader.Default.getInstance();
    // loadPath lists the ancestors from the root down and ends with the category itself, so optics
    // gives Science, Physics, Optics.
    assertEquals(titles(science, physics, optics), titles(loader.loadPath(optics.getId())));
    assertEquals(titles(arts, music), titles(loader.loadPath(music.getId())));
    assertEquals(titles(arts), titles(loader.loadPath(arts.getId())));

    BbOrganizationCategory clubs = orgCategory("Clubs " + run, null);
    BbOrganizationCategory chess = orgCategory("Chess " + run, clubs);
    BbOrganizationCategory unions = orgCategory("Unions " + run, null);
    OrganizationCategoryDbLoader orgLoader = OrganizationCategoryDbLoader.Default.getInstance();
    assertEquals(titles(clubs, chess), titles(orgLoader.loadPath(chess.getId())));
    assertEquals(titles(unions), titles(orgLoader.loadPath(unions.getId())));

    physics.setParentId(arts.getId());
    courses.persist(physics);
    // After Physics is moved under Arts, the path of Optics starts at Arts, so the path follows
    // the new parent.
    assertEquals(titles(arts, physics, optics), titles(loader.loadPath(optics.getId())));

    courses.deleteById(music.getId());
    // A deleted leaf has an empty path, and the path of its parent is unchanged.
    assertTrue(loader.loadPath(music.getId()).isEmpty());
    assertEquals(titles(arts), titles(loader.loadPath(arts.getId())));
  }

  private static BbCourseCategory courseCategory(String title, BbCourseCategory parent) throws Exception
  {
    BbCourseCategory category = new BbCourseCategory();
    category.setTitle(title);
    // A null parent leaves the parent id unset, which makes a root category.
    if (parent != null)
      category.setParentId(parent.getId());
    // persist sets the id that children built later use as their parent id, so a parent has to be
    // built before its children.
    CourseCategoryDbPersister.Default.getInstance().persist(category);
    return category;
  }

  private static BbOrganizationCategory orgCategory(String title, BbOrganizationCategory parent) throws Exception
  {
    BbOrganizationCategory category = new BbOrganizationCategory();
    category.setTitle(title);
    if (parent != null)
      category.setParentId(parent.getId());
    OrganizationCategoryDbPersister.Default.getInstance().persist(category);
    return category;
  }

  private static List<String> titles(BbAdminCategory... categories)
  {
    List<String> titles = new ArrayList<String>();
    for (BbAdminCategory category : categories)
      titles.add(category.getTitle());
    return titles;
  }

  private static List<String> titles(List<? extends BbAdminCategory> categories)
  {
    // Delegates to the array form, so both forms give the titles in the order given.
    return titles(categories.toArray(new BbAdminCategory[0]));
  }
}
