package blackboard.platform.proxytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.proxytool.dao.DeferredEvent;
import blackboard.platform.proxytool.dao.DeferredEventDAO;
import blackboard.platform.proxytool.dao.FileDAOUtil;
import blackboard.platform.proxytool.dao.KnownProxyServersDAO;
import blackboard.platform.proxytool.dao.ProxyToolExportVO;
import blackboard.platform.proxytool.dao.ToolSettingsDAO;
import blackboard.platform.proxytool.dao.ToolSettingsDAO.ToolSettingScope;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The proxy-tool file stores under the installation's system-data folder: tool settings
 * in files named through a key map, deferred events kept under a lock file, known tool servers.
 */
public class ProxyToolFileStoreTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void settingsEventsAndServersAreKept() throws Exception
  {
    // The program name is new on each run, so the settings and events under it start empty.
    String program = "prog:" + System.nanoTime();
    ToolSettingsDAO settings = ToolSettingsDAO.get();
    // The key holds a newline; settings files are named through a key map, so a key need not be a
    // usable file name.
    assertTrue(settings.saveSetting(ToolSettingScope.System, null, "acme", program, "colour\nkey", "blue"));
    assertEquals("blue", settings.loadSetting(ToolSettingScope.System, null, "acme", program, "colour\nkey"));

    // a deferred event takes the tool's system settings with it
    DeferredEvent event = new DeferredEvent();
    event.deferLinkType = "content";
    assertTrue(DeferredEventDAO.getInstance().saveDeferredEvent("acme", program, event, null));
    List<DeferredEvent> events = DeferredEventDAO.getInstance().loadDeferredEvents("acme", program);
    assertEquals(1, events.size());
    // The event carries the system setting in its arguments, and the newline comes back as a
    // space: "colour\nkey" becomes "colour key".
    assertEquals("blue", events.get(0).deferArgs.get("colour key"));
    // an events file that cannot be read is kept, not overwritten with the next event alone
    File file = new File(FileDAOUtil.getInstance().getVendorProgramDir(
        FileSystemServiceFactory.getInstance().getVISystemDataDirectory(), "deferredEvents", "acme", program), "events.binary");
    // Bytes that are not a readable events file: the save must fail and leave these bytes as they
    // are.
    Files.write(file.toPath(), "unreadable".getBytes());
    assertFalse(DeferredEventDAO.getInstance().saveDeferredEvent("acme", program, new DeferredEvent(), null));
    assertEquals("unreadable", new String(Files.readAllBytes(file.toPath())));

    assertTrue(settings.deleteSetting(ToolSettingScope.System, null, "acme", program, "colour\nkey"));
    assertNull(settings.loadSetting(ToolSettingScope.System, null, "acme", program, "colour\nkey"));

    // a tool server seen but not registered as a web-service client is known
    ProxyToolExportVO server = new ProxyToolExportVO();
    server.setBaseUrl("http://localhost/" + program);
    server.setVendor("acme");
    server.setProgram(program);
    server.setVersion("1");
    KnownProxyServersDAO.getInstance().saveKnownServer(server);
    boolean known = false;
    for (ProxyToolExportVO s : KnownProxyServersDAO.getInstance().getKnownServers())
    {
      // Other runs' servers are listed too, so a match needs both this program and this base URL.
      known |= program.equals(s.getProgram()) && server.getBaseUrl().equals(s.getBaseUrl());
    }
    assertTrue(known);
  }
}
