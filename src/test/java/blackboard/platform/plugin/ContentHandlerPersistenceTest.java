/*
 * Stores a content handler with one type, a single plug-in, and a pair of plug-ins through their
 * persisters, then reads them back through the loaders and the plug-in manager, after the platform
 * has been started once for the class. Handles carry a nanoTime suffix so reruns do not clash. The
 * plug-in tests delete their rows in finally blocks, and the reload test reinitialises the manager
 * once more after deleting, so its cache no longer holds the removed plug-ins.
 */
package blackboard.platform.plugin;

import static org.junit.Assert.*;

import blackboard.persist.PersistenceException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A content handler and its types, and a plug-in, through their persisters (the _cr
 * procedures) and loaders; plug-ins without permissions reloaded by the plug-in manager.
 */
public class ContentHandlerPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void contentHandlerWithTypeIsStoredAndLoadedByHandle() throws Exception
  {
    String handle = "resource/x-test-" + System.nanoTime();
    ContentHandler ch = new ContentHandler();
    ch.setName("Test handler");
    ch.setHandle(handle);
    ch.setHttpActionCreate("/webapps/test/create.jsp");
    // A single type with both its action and its create text set to none; the reload below must
    // return exactly one type.
    ch.setTypes(Collections.singletonList(new ContentHandlerType(ContentHandlerType.ActionType.none,
                                                                 ContentHandlerType.CreateText.none)));
    ContentHandlerDbPersister.Default.getInstance().persist(ch);
    // persist sets the id on this same object, and the loaded handler is matched against that id
    // below.
    assertTrue(ch.getId().isSet());

    // Loading by handle rather than by id also proves that the handle column was written.
    ContentHandler loaded = ContentHandlerDbLoader.Default.getInstance().loadByHandle(handle);
    assertEquals(ch.getId(), loaded.getId());
    assertEquals("/webapps/test/create.jsp", loaded.getHttpActionCreate());
    assertEquals(1, loaded.getTypes().size());
  }

  @Test
  public void plugInIsStoredAndListedForTheInstallation() throws Exception
  {
    String handle = "test-" + System.nanoTime();
    PlugIn plugIn = new PlugIn();
    plugIn.setName("Test");
    plugIn.setHandle(handle);
    plugIn.setVendorId("tst");
    plugIn.setVersion(Version.parse("1.0.0"));
    PlugInDbPersister.Default.getInstance().persist(plugIn);
    try
    {
      boolean found = false;
      for (PlugIn p : PlugInDbLoader.Default.getInstance().loadAll(
          VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation()))
      {
        // The |= keeps found true once any row matches, whatever order the list comes in.
        found |= handle.equals(p.getHandle());
      }
      assertTrue(found);
    }
    finally
    {
      // Runs even when the search assertion fails, so the plug-in row does not outlive the test.
      PlugInDbPersister.Default.getInstance().deleteById(plugIn.getId(), null);
    }
  }

  /**
   * Plug-ins stored without permissions (blank permissions text) are cached by the plug-in
   * manager's reload, which the next start runs as well; permissions text that is no XML fails it.
   */
  @Test
  public void plugInsWithoutPermissionsAreReloaded() throws Exception
  {
    PlugIn first = plugIn("first");
    PlugIn second = plugIn("second");
    PlugInManager manager = PlugInManagerFactory.getInstance();
    try
    {
      // The reload must pick up both new rows; each is then looked up by id in the manager.
      manager.reInit();
      assertEquals(first.getHandle(), manager.getPlugIn(first.getId()).getHandle());
      assertEquals(second.getHandle(), manager.getPlugIn(second.getId()).getHandle());

      // Text with an unclosed tag is persisted, so the next reload has to parse it and is expected
      // to throw PersistenceException.
      second.getBbAttributes().setString("PermissionsString", "<permissions");
      PlugInDbPersister.Default.getInstance().persist(second);
      try
      {
        manager.reInit();
        fail("permissions that are no XML were read");
      }
      catch (PersistenceException expected)
      {
      }
    }
    finally
    {
      PlugInDbPersister.Default.getInstance().deleteById(first.getId(), null);
      PlugInDbPersister.Default.getInstance().deleteById(second.getId(), null);
      // Reloading after the deletes leaves the manager without the test plug-ins for any later
      // test.
      manager.reInit();
    }
  }

  private static PlugIn plugIn(String name) throws Exception
  {
    PlugIn plugIn = new PlugIn();
    plugIn.setName(name);
    // The name plus nanoTime keeps handles distinct between the two calls and across runs.
    plugIn.setHandle("test-" + name + "-" + System.nanoTime());
    plugIn.setVendorId("tst");
    plugIn.setVersion(Version.parse("1.0.0"));
    PlugInDbPersister.Default.getInstance().persist(plugIn);
    return plugIn;
  }
}
