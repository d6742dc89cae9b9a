/*
 * Exercises portal tab management against a started platform: tabs are created through the
 * factory's manager, while groups, tab-to-group links and group role rows are written straight
 * through the DAOs. Each test builds its own rows, with nanoTime-suffixed handles so repeated runs
 * do not collide. One test renames a tab and reads back both the tab and its linked group. One
 * checks role-restricted access on a reloaded group. One fills system-course folders with zero,
 * one or two external links and lists them by tab id.
 */
package blackboard.platform.navigation.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.content.ExternalLink;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupControl;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.navigation.TabLinkDbLoader;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.LicenseComponent;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.coursemenu.CourseTocManagerFactory;
import blackboard.platform.navigation.tab.impl.TabManagerImpl;

import java.net.URL;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portal tabs and their groups through TabManagerFactory and the tab DAOs. No
 * licence ships, so ENTERPRISE_PORTAL is unavailable and a renamed tab renames its group as well.
 */
public class TabManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once before any test, so every manager, factory and DAO below is reached only after the
    // platform is up.
    PlatformTestSupport.start();
  }

  @Test
  public void withoutPortalLicenceTheGroupFollowsTheTabLabel() throws Exception
  {
    // Fails at once if the licence is present, since the label assertions at the end are expected
    // to hold only without it.
    assertFalse(LicenseComponent.ENTERPRISE_PORTAL.isAvailable());
    TabManager mgr = TabManagerFactory.getInstance();
    Tab tab = new Tab();
    tab.setLabel("Campus");
    tab.setNavigationItemHandle("p4_test_tab_" + System.nanoTime());
    tab.setType(Tab.Type.MODULES);
    // createTab assigns the tab's id, which the link row below reads through tab.getId(), so the
    // tab must be created before it is linked.
    mgr.createTab(tab);

    TabGroup group = new TabGroup();
    group.setLabel("Old label");
    // persist gives the group its id; the link needs both ids set, so the order is tab, then
    // group, then link.
    TabGroupDAO.get().persist(group);
    TabTabGroup link = new TabTabGroup();
    link.setTabId(tab.getId());
    link.setTabGroupId(group.getId());
    TabTabGroupDAO.get().persist(link);

    tab.setLabel("Campus life");
    // The implementation itself, outside the factory's transaction: updateTab ends with a call
    // to the content system (the stand-in of an uninstalled one) after the tab and its group are saved.
    new TabManagerImpl().updateTab(tab);

    // Reloads through the manager instead of reading the in-memory tab, so the assertion sees what
    // updateTab stored.
    assertEquals("Campus life", mgr.loadById(tab.getId()).getPersistentLabel());
    // The group was only linked and never changed directly, so its new label shows that updateTab
    // wrote through to it.
    assertEquals("Campus life", TabGroupDAO.get().loadById(group.getId()).getLabel());
  }

  @Test
  public void restrictedGroupIsOpenOnlyToItsRoles() throws Exception
  {
    TabGroup group = new TabGroup();
    group.setLabel("Staff only");
    // With restriction set, the assertions below expect only the roles linked to this group to
    // pass.
    group.setRestrictToRoles(Boolean.TRUE);
    TabGroupDAO.get().persist(group);
    Id staff = Id.generateId(PortalRole.DATA_TYPE, 940008);
    TabGroupInstRoles role = new TabGroupInstRoles();
    role.setTabGroupId(group.getId());
    role.setInstitutionRoleId(staff);
    TabGroupInstRolesDAO.get().persist(role);

    // Built from a freshly loaded group, so the access checks run on stored rows rather than on
    // the local object.
    TabGroupControl control = TabGroupControl.createInstance(TabGroupDAO.get().loadById(group.getId()));
    assertTrue(control.userHasAccess(staff));
    // A role id that differs only in its numeric key is refused, so the match is on the exact id.
    assertFalse(control.userHasAccess(Id.generateId(PortalRole.DATA_TYPE, 940009)));
    // The cast picks the overload that takes an Id; a null role is expected to be refused rather
    // than to throw.
    assertFalse(control.userHasAccess((Id) null));
  }

  /**
   * A tab's links are the links in the system course's folder oc_tab<tab id> (the seeded SYSTEM
   * course); a tab with no such folder is refused.
   */
  @Test
  public void tabLinksAreTheLinksInTheSystemCourseFolderOfTheTab() throws Exception
  {
    Course system = CourseDbLoader.Default.getInstance().loadSystemCourse();
    // Checks the seeded course that the folders go into, so a failure here points at seed data
    // rather than at the link loader.
    assertEquals("SYSTEM", system.getCourseId());
    assertTrue(system.getIsAvailable());
    // Three rounds: 0 links tests the refusal, and 1 and 2 test the listing, each on a new tab so
    // earlier folders never mix in.
    for (int links = 0; links <= 2; links++)
    {
      Tab tab = new Tab();
      tab.setLabel("Links " + links);
      tab.setNavigationItemHandle("p4_link_tab_" + System.nanoTime());
      tab.setType(Tab.Type.MODULES);
      TabManagerFactory.getInstance().createTab(tab);
      if (links == 0)
      {
        try
        {
          // This new tab has no oc_tab folder yet, so the loader is expected to end in a
          // NullPointerException, and any normal return fails the test.
          TabLinkDbLoader.Default.getInstance().loadByTabId(tab.getId());
          fail("a tab without a folder has links");
        }
        catch (NullPointerException e)
        {
          // no folder to list
        }
        continue;
      }
      // The folder name is oc_tab followed by the tab id's external string, which is the name the
      // loader must find for this tab.
      CourseToc folder = CourseTocManagerFactory.getInstance().createContentArea(system.getId(),
          "oc_tab" + tab.getId().toExternalString(), true);
      for (int i = 1; i <= links; i++)
      {
        ExternalLink link = new ExternalLink();
        link.setCourseId(system.getId());
        // Parenting each link under the folder's content id is what ties the link to the tab.
        link.setParentId(folder.getContentId());
        link.setTitle("Link " + i);
        link.setUrl(new URL("http://localhost/link" + i));
        ContentDbPersister.Default.getInstance().persist(link);
      }
      List<ExternalLink> found = TabLinkDbLoader.Default.getInstance().loadByTabId(tab.getId());
      assertEquals(links, found.size());
      assertEquals("http://localhost/link" + links, found.get(links - 1).getUrl());
    }
  }
}
