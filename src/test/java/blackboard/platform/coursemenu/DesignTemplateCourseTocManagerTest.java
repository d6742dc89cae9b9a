/*
 * Registers a uniquely named tool application with a course-entry navigation item. It then uses
 * the design-template menu manager on the migration-default template to create a link entry and a
 * tool entry. The test checks that the tool entry takes the item's internal handle and resolves
 * back to the application, that asking a link entry for its tool throws IllegalArgumentException,
 * and that repositioning puts the tool ahead of the link. The manager implementation is
 * constructed directly.
 */
package blackboard.platform.coursemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.navigation.DesignTemplate;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.coursemenu.impl.DesignTemplateCourseTocManagerImpl;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The course menu of a design template (DesignTemplateCourseTocManagerImpl; no factory hands
 * it out). A tool entry takes the internal handle of the tool's course entry and leads back to the
 * tool; any other entry has no tool. Moving an entry reorders the template's menu.
 */
public class DesignTemplateCourseTocManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Matches entries by id, so an entry reloaded as another object is still found; returns -1 when
   * the id is absent.
   */
  private static int indexOf(List<DesignTemplateCourseToc> tocs, DesignTemplateCourseToc toc)
  {
    for (int i = 0; i < tocs.size(); i++)
    {
      if (tocs.get(i).getId().equals(toc.getId()))
      {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void toolEntryLeadsBackToItsTool() throws Exception
  {
    // Suffixing with nanoTime keeps the application name and its handle distinct from those of
    // earlier runs.
    String name = "p4_dt_tool_" + System.nanoTime();
    NavigationApplication app = new NavigationApplication();
    app.setApplication(name);
    app.setLabel("Tool");
    app.setIsEnabledMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    NavigationItem entry = new NavigationItem();
    entry.setApplication(name);
    // The handle name + "_entry" is what createToolLink is expected to copy onto the template
    // entry.
    entry.setInternalHandle(name + "_entry");
    entry.setComponentType(NavigationItem.ComponentType.COURSE_ENTRY);
    NavigationItemDbPersister.Default.getInstance().persist(entry);

    String uid = DesignTemplate.TemplateUid.MIGRATION_DEFAULT.getTemplateUid();
    DesignTemplateCourseTocManager mgr = new DesignTemplateCourseTocManagerImpl();
    DesignTemplateCourseToc link = mgr.createExternalLink(uid, "Library", true, "http://localhost/library");
    // The tool is identified by the application's external id string; the application must already
    // be persisted so that getId() is set.
    DesignTemplateCourseToc tool = mgr.createToolLink(uid, "Tool", true, app.getId().toExternalString());
    assertEquals(name + "_entry", tool.getInternalHandle());
    // Reloads the entry by its external id before asking for the tool, so the handle is resolved
    // from stored data.
    assertEquals(name, mgr.getApplicaton(mgr.loadToc(tool.getId().toExternalString())).getApplication());
    try
    {
      mgr.getApplicaton(link);
      fail("a link entry has a tool");
    }
    catch (IllegalArgumentException e)
    {
      // refused before any lookup
    }

    // Moves the tool to the link's current position with 0L as the last argument; the reloaded
    // list must then have the tool at a lower index than the link.
    mgr.repositionDesignTemplateCourseToc(tool.getId().toExternalString(), link.getPosition(), 0L);
    List<DesignTemplateCourseToc> tocs = mgr.loadTocs(DesignTemplate.TemplateUid.MIGRATION_DEFAULT);
    assertTrue(indexOf(tocs, tool) < indexOf(tocs, link));
  }
}
