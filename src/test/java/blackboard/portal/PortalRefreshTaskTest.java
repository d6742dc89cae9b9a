/*
 * Checks that running the channel and include-URL update tasks once fetches content from a local
 * web server and writes it to the database. Each test serves a fixed body at a path, persists a
 * channel or a module that points at that path, runs the task, and then reloads what was stored to
 * check it. The platform and the server are started once for the class. The server is stopped
 * after all the tests have run, so both tests share it.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import blackboard.db.ConnectionManager;
import blackboard.persist.PkId;
import blackboard.platform.PlatformTestSupport;
import blackboard.portal.data.Channel;
import blackboard.portal.data.IncludeUrlExtraInfoUtil;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelDbPersister;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.PortalExtraInfoDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbPersister;
import blackboard.portal.task.ChannelUpdateTask;
import blackboard.portal.task.IncludeUrlUpdateTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import web.WebServerStub;

/**
 * The timed refresh of RSS channels and include-URL modules: the operations of
 * ChannelUpdateTask and IncludeUrlUpdateTask fetch their URLs from a stand-in web server on this
 * machine and store what they got.
 */
public class PortalRefreshTaskTest
{
  /**
   * Set in start() and stopped in stop(). The tests must not stop it themselves.
   */
  private static WebServerStub _server;

  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once, before any persister, loader or ConnectionManager call in the tests.
    PlatformTestSupport.start();
    _server = WebServerStub.start();
  }

  @AfterClass
  public static void stop()
  {
    _server.stop();
  }

  @Test
  public void channelItemsAreFetchedAndStored() throws Exception
  {
    _server.answer("/rss", "<?xml version=\"1.0\"?><rss><channel><item><title>Hello</title>"
        + "<link>http://localhost/a</link><description>First item</description></item></channel></rss>");
    Channel c = new Channel();
    // The nanoTime suffix gives each run its own channel title.
    c.setTitle("feed" + System.nanoTime());
    c.setDataUrl(_server.getUrl() + "/rss");
    c.setUpdateFrequency(1);
    ChannelDbPersister.Default.getInstance().persist(c);

    // The assertions read the stored results right after this call, so they rely on execute()
    // having fetched and saved everything by the time it returns.
    new ChannelUpdateTask().execute();

    // A non-null last-updated time on the reloaded channel shows that the task processed this
    // channel.
    assertNotNull(ChannelDbLoader.Default.getInstance().loadById(c.getId()).getLastUpdated());
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement("select title, description from channel_item where channel_pk1 = ?"))
    {
      // channel_item rows are keyed by the channel's numeric primary key, which is taken from the
      // PkId behind its Id.
      stmt.setInt(1, ((PkId) c.getId()).getPk1());
      ResultSet rs = stmt.executeQuery();
      // Only the first row is checked, because the served feed holds a single item, titled Hello
      // with the description First item.
      assertTrue(rs.next());
      assertEquals("Hello", rs.getString(1));
      assertEquals("First item", rs.getString(2));
    }
    finally
    {
      // The default connection is handed back here whether the assertions pass or fail.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  @Test
  public void includeUrlPageIsFetchedIntoTheModuleSettings() throws Exception
  {
    _server.answer("/page", "<p>Included</p>");
    Module m = new Module();
    m.setTitle("Page");
    m.setExtRef("test.include." + System.nanoTime());
    // The test relies on this module type ext ref for IncludeUrlUpdateTask to pick the module up.
    m.setModuleTypeExtRef("portal/includeurl");
    ModuleDbPersister.Default.getInstance().persist(m);
    PortalExtraInfo pei = new PortalExtraInfo();
    pei.setModuleId(m.getId());
    pei.getExtraInfo().setValue(IncludeUrlExtraInfoUtil.URL, _server.getUrl() + "/page");
    // The cache time is stored as a string, here one hour.
    pei.getExtraInfo().setValue(IncludeUrlExtraInfoUtil.HOURS_CACHED, "1");
    PortalExtraInfoDbPersister.Default.getInstance().persist(pei);

    new IncludeUrlUpdateTask().execute();

    // The record is reloaded by id, so the check reads the stored extra info rather than the
    // in-memory object.
    PortalExtraInfo loaded = PortalExtraInfoDbLoader.Default.getInstance().loadById(pei.getId());
    // The HTML key must hold the fetched page body unchanged.
    assertEquals("<p>Included</p>", loaded.getExtraInfo().getValue(IncludeUrlExtraInfoUtil.HTML));
    assertNotNull(IncludeUrlExtraInfoUtil.getStrLastUpdated(loaded.getExtraInfo()));
    ModuleDbPersister.Default.getInstance().deleteById(m.getId());
  }
}
