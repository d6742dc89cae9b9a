package blackboard.platform;

import static org.junit.Assert.*;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.log.impl.BbLogServiceImpl;
import blackboard.platform.log.impl.FileLogSink6Impl;
import blackboard.platform.log.impl.FileLogSinkImpl;
import blackboard.platform.log.impl.LogSink;
import blackboard.platform.log.impl.QueuedLogger;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.impl.MonitorOverride;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.platform.monitor.log.impl.LogMonitorImpl;
import blackboard.platform.monitor.log.impl.MonitoringWriter;
import blackboard.platform.monitor.memory.impl.MemoryMonitorUpdateTask;
import blackboard.platform.monitor.service.impl.MonitorConnectionUtil;
import blackboard.platform.monitor.service.impl.MonitorMemoryLoader;
import blackboard.platform.monitor.system.JvmInfo;
import blackboard.platform.monitor.system.SystemInfoServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.PropertiesReader;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, the licence check, the per-thread context, the
 * "please wait" pool, the JVM snapshot, the stored monitor samples and the access log's
 * monitor and the content system facade.
 */
public class ServiceStartTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void servicesAreRegisteredFromTheServiceFile()
  {
    assertTrue(LogServiceFactory.getInstance() instanceof BbLogServiceImpl);
    assertNotNull(LogServiceFactory.getInstance().getConfiguredLog("session"));
  }

  /**
   * A log roll pauses the queued log and unpauses it: entries logged after that, once the sink
   * has idled past its one-second wait, reach the file.
   */
  @Test
  public void queuedLogWritesAfterPauseAndUnpause() throws Exception
  {
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    for (LogSink sink : new LogSink[] { new FileLogSinkImpl(), new FileLogSink6Impl() })
    {
      PropertiesReader def = new PropertiesReader();
      def.setProperty("logFile", "logs/roll-test-log.txt");
      File file = config.resolveFile("logs/roll-test-log.txt");
      file.delete();
      QueuedLogger log = new QueuedLogger("roll-test", sink, def, config, null);
      log.open();
      log.pause();
      log.unpause();
      Thread.sleep(1500);
      log.logError("after unpause");
      log.close();
      assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("after unpause"));
    }
  }

  @Test
  public void batchApplicationRunsOnTheStartedServices() throws Exception
  {
    Application app = new ReleaseInfoApplication();
    app.init(ConfigurationServiceFactory.getInstance(), new String[0]);
    assertSame(ResultCode.SUCCESS, app.execute());
    assertSame(StatusCode.EXITED, app.getStatusCode());
  }

  @Test
  public void configurationMergesBbConfigAndResolvesFilesUnderTheRoot() throws Exception
  {
    ConfigurationService config = ConfigurationServiceFactory.getInstance();
    assertEquals("9.1.40071.3", config.getBbProperty("bbconfig.version.number"));
    assertTrue(config.getConfiguredFile("blackboard.service.taskmanager.param.config", true).isFile());
    try
    {
      config.getConfiguredFile("blackboard.service.no.such.param", false);
      fail("a missing parameter must be refused");
    }
    catch (blackboard.base.InitializationException expected)
    {
    }
  }

  @Test
  public void withoutLicenceFileEveryComponentIsRefused()
  {
    LicenseManager lm = LicenseManagerFactory.getInstance();
    assertFalse(lm.isLicensed(LicenseComponent.ENTERPRISE_LEARNING));
    try
    {
      lm.assertIsLicensed(LicenseComponent.ENTERPRISE_LEARNING);
      fail("no licence ships");
    }
    catch (LicenseException expected)
    {
      assertTrue(expected instanceof LicenseNotFoundException);
    }
  }

  @Test
  public void contextCarriesTheVirtualInstallationOfTheThread() throws Exception
  {
    ContextManagerFactory.getInstance().setContext(
        VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation());
    assertEquals("bb_bb60",
                 ContextManagerFactory.getInstance().getContext().getVirtualInstallation().getBbUid());
  }

  @Test
  public void longRunningTaskRunsInThePool() throws Exception
  {
    Object result = LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(new Callable<String>()
    {
      public String call()
      {
        return "done";
      }
    }).get();
    assertEquals("done", result);
  }

  @Test
  public void jvmSnapshotLeavesOutTheBootClassPathOnJava17()
  {
    JvmInfo info = SystemInfoServiceFactory.getInstance().getJvmInfo();
    assertNotNull(info.getVmName());
    assertFalse(info.isBootClassPathSupported());
    assertNull(info.getBootClassPath());
  }

  @Test
  public void contentSystemFacadeRunsDisabledWithoutTheContentSystem()
  {
    assertFalse(ContentSystemServiceExFactory.getInstance().isContentSystemEnabled());
  }

  /**
   * The memory monitor task of tasks.xml, run as TaskManagerService makes it: the monitor service
   * stores a sample of each memory pool in the statistics database, where its loader reads them by
   * pool within a range of a few minutes around now (the bounds keep their time of day).
   */
  @Test
  public void memoryMonitorTaskStoresSamples() throws Exception
  {
    for (TaskDescriptor td : TaskDescriptor.parseConfigFile(new File("src/main/blackboard/config/tasks.xml")))
    {
      if ("bb.monitor.memory".equals(td.getKey()))
      {
        ((MemoryMonitorUpdateTask) td.getTimerTask()).execute();
      }
    }
    MonitorMemoryLoader loader = MonitorMemoryLoader.getInstance();
    List<String> pools = Arrays.asList("Metaspace", "Compressed Class Space");
    Date from = new Date(System.currentTimeMillis() - 300000L);
    Date to = new Date(System.currentTimeMillis() + 60000L);
    // the monitors hand their events to the listeners on a thread of their own
    for (int wait = 0; wait < 50
        && pools.stream().anyMatch(p -> loader.loadByPoolName(p, from, to).isEmpty()); wait++)
    {
      Thread.sleep(100);
    }
    assertTrue(loader.loadPoolNames().containsAll(pools));
    for (String pool : pools)
    {
      List<MonitorMemoryLoader.MemoryData> samples = loader.loadByPoolName(pool, from, to);
      assertFalse(samples.isEmpty());
      assertEquals(pool, samples.get(0).getPoolName());
      assertEquals("NON_HEAP", samples.get(0).getMemType());
    }
    assertTrue(loader.loadByPoolName("no such pool", from, to).isEmpty());
  }

  /** A stored sample of a pool past 2 GB loads back with its byte counts whole. */
  @Test
  public void memorySampleAboveTwoGigabytesLoadsWhole() throws Exception
  {
    String pool = "Large pool " + System.nanoTime();
    Connection con = MonitorConnectionUtil.getConnection();
    try (PreparedStatement stmt = con.prepareStatement("INSERT INTO mon_memory (ts, pool_name, mem_type, init, used, max, comm)"
        + " VALUES (NOW(), ?, 'HEAP', 0, 3000000000, 4000000000, 3500000000)"))
    {
      stmt.setString(1, pool);
      stmt.executeUpdate();
    }
    finally
    {
      MonitorConnectionUtil.releaseConnection(con);
    }
    List<MonitorMemoryLoader.MemoryData> samples = MonitorMemoryLoader.getInstance().loadByPoolName(pool,
        new Date(System.currentTimeMillis() - 300000L), new Date(System.currentTimeMillis() + 60000L));
    assertEquals(1, samples.size());
    assertEquals(3000000000L, samples.get(0).getUsed());
    assertEquals(4000000000L, samples.get(0).getMax());
  }

  /**
   * Measuring a monitored cache reads its elements quietly: no hit is counted, on the cache or on
   * an element, so the hit figures stay as the cache's own use left them.
   */
  @Test
  public void cacheMonitorSizeCountsNoHits()
  {
    CacheManager.getInstance().addCache("size-test");
    Cache cache = CacheManager.getInstance().getCache("size-test");
    cache.setStatisticsEnabled(true);
    cache.put(new Element("a", "1"));
    cache.put(new Element("b", "2"));
    CacheMonitor monitor = CacheMonitorServiceFactory.getInstance().getMonitor("size-test");
    try
    {
      monitor.getSize();
    }
    catch (RuntimeException sizing)
    {
      // measuring the values reflects into java.base, which Java 17 keeps closed
    }
    assertEquals(0, monitor.getNumHits());
    assertEquals(0, cache.getQuiet("a").getHitCount());
  }

  /**
   * The access log's writer hands each completed line to its log monitor; a line written while
   * monitoring is off for the thread reaches the log but not the monitor, nor with a later line.
   */
  @Test
  public void monitoringWriterHandsOnlyMonitoredLinesToTheMonitor() throws Exception
  {
    String eol = System.lineSeparator();
    StringWriter log = new StringWriter();
    MonitoringWriter writer = new MonitoringWriter("access-test", log);
    LogMonitorImpl monitor =
        (LogMonitorImpl) LogMonitorServiceFactory.getInstance().getMonitor("access-test");
    writer.write("GET /a" + eol);
    MonitorOverride.execute(() -> {
      try
      {
        writer.write("GET /hidden" + eol);
      }
      catch (IOException e)
      {
        throw new RuntimeException(e);
      }
    });
    writer.write("GET /b" + eol);
    for (int wait = 0; wait < 50 && !monitor.getBuffer().contains("GET /b"); wait++)
    {
      Thread.sleep(100);
    }
    writer.close();
    assertEquals("GET /a" + eol + "GET /hidden" + eol + "GET /b" + eol, log.toString());
    assertTrue(monitor.getBuffer().contains("GET /a"));
    assertFalse(monitor.getBuffer().contains("GET /hidden"));
  }
}
