/*
 * Prints a diagnostic report to standard output, each line tagged "[RVD]", covering log,
 * connection, task, thread, memory, session and cache monitors, then asks the snapshot service for
 * a system snapshot. Each section gets its service from a factory and prints each monitor's
 * listener and event counts. Most sections then register this task's listener objects on the
 * monitors they printed. The listeners are instance fields, so each run of one task passes the
 * same objects again. Sections run in a fixed order inside one try block, so an exception ends the
 * report at that point.
 */
package blackboard.platform.monitor.impl;

import blackboard.platform.monitor.cache.CacheElementListener;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.cache.CacheStatusListener;
import blackboard.platform.monitor.cache.impl.DummyCacheElementListener;
import blackboard.platform.monitor.cache.impl.DummyCacheStatusListener;
import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorListener;
import blackboard.platform.monitor.db.ConnectionMonitorService;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.db.SQLExecutionListener;
import blackboard.platform.monitor.db.impl.DummyConnectionPoolListener;
import blackboard.platform.monitor.db.impl.DummySQLExecutionListener;
import blackboard.platform.monitor.log.LogMonitor;
import blackboard.platform.monitor.log.LogMonitorListener;
import blackboard.platform.monitor.log.LogMonitorService;
import blackboard.platform.monitor.log.LogMonitorServiceFactory;
import blackboard.platform.monitor.log.impl.DummyLogMonitorListener;
import blackboard.platform.monitor.memory.MemoryMonitor;
import blackboard.platform.monitor.memory.MemoryMonitorListener;
import blackboard.platform.monitor.memory.MemoryMonitorService;
import blackboard.platform.monitor.memory.MemoryMonitorServiceFactory;
import blackboard.platform.monitor.memory.impl.DummyMemoryMonitorListener;
import blackboard.platform.monitor.session.SessionMonitor;
import blackboard.platform.monitor.session.SessionMonitorListener;
import blackboard.platform.monitor.session.SessionMonitorService;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.DummySessionMonitorListener;
import blackboard.platform.monitor.system.SystemSnapshotServiceFactory;
import blackboard.platform.monitor.task.LongRunningTaskListener;
import blackboard.platform.monitor.task.SystemTaskListener;
import blackboard.platform.monitor.task.TaskMonitor;
import blackboard.platform.monitor.task.TaskMonitorService;
import blackboard.platform.monitor.task.TaskMonitorServiceFactory;
import blackboard.platform.monitor.task.impl.DummyLongRunningTaskListener;
import blackboard.platform.monitor.task.impl.DummySystemTaskListener;
import blackboard.platform.monitor.thread.ThreadDeadlockListener;
import blackboard.platform.monitor.thread.ThreadMonitor;
import blackboard.platform.monitor.thread.ThreadMonitorService;
import blackboard.platform.monitor.thread.ThreadMonitorServiceFactory;
import blackboard.platform.monitor.thread.impl.DummyThreadDeadlockListener;
import blackboard.util.singleton.SingletonTimerTask;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ThreadInfo;

public class MonitorDebuggingTask extends SingletonTimerTask
{
  /**
   * Passed to the SingletonTimerTask superclass as this task's lock identifier.
   */
  private final static String LOCK_ID = "bb.monitor.debugging";

  public MonitorDebuggingTask()
  {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception
  {
    // The order here is the order of sections in the printed report; the thread dump comes before
    // the deadlock list.
    try
    {
      displayLogMonitorInfo();
      displayConnectionMonitorInfo();
      displayTaskMonitorInfo();
      displayThreadMonitorInfo();
      displayThreadDump();
      displayDeadlockedThreads();
      displayMemoryMonitorInfo();
      displaySessionMonitorInfo();
      displayCacheMonitorInfo();
      // Runs only when every section above completed without throwing.
      SystemSnapshotServiceFactory.getInstance().createSnapshot();
    }
    catch (Exception e)
    {
      // The stack trace goes to standard output rather than being rethrown, so execute returns
      // normally after a failure.
      StringWriter writer = new StringWriter();
      e.printStackTrace(new PrintWriter(writer));
      System.out.println(writer.toString());
    }
  }

  private void displayLogMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] -------------------------- LOG MONITORS --------------------------");

    // Numbers monitors from 1 within the section; the pre-increment in the message makes the first
    // line read "1.".
    int counter = 0;
    LogMonitorService lms = LogMonitorServiceFactory.getInstance();
    // One monitor is fetched and printed for each log name the service reports as supported.
    for (String logName : lms.getSupportedLogNames())
    {
      LogMonitor monitor = lms.getMonitor(logName);
      // Counts are read before this task's listener is added, so on the first run they exclude it.
      System.out.println(
          "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "(\"" + monitor.getLogName() + "\")" +
          " listeners: " + monitor.getNumListeners() +
          " events: " + monitor.getNumEvents());

      // Adding a listener can switch a monitor on: one backed by MonitorSupport reports
      // isMonitoring only while it has at least one listener.
      monitor.addMonitorListener(_logListener);
    }

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayConnectionMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ----------------------- CONNECTION MONITORS ----------------------");

    int counter = 0;
    ConnectionMonitorService cms = ConnectionMonitorServiceFactory.getInstance();
    for (String databaseName : cms.getDatabaseNames())
    {
      ConnectionMonitor monitor = cms.getMonitor(databaseName);
      // Unlike the other sections, this line appends the monitor's own toString after the counts.
      System.out.println(
          "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "()" +
          " listeners: " + monitor.getNumListeners() +
          " events: " + monitor.getNumEvents() + " " +
          monitor.toString());

      // Each connection monitor gets two listeners, one for connection events and one for SQL
      // execution events.
      monitor.addMonitorListener(_connectionListener);
      monitor.addMonitorListener(_sqlListener);
    }

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayTaskMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ------------------------- TASK MONITORS --------------------------");

    int counter = 0;
    TaskMonitorService tms = TaskMonitorServiceFactory.getInstance();
    // The service has a single task monitor, so counter only ever reaches 1 in this section.
    TaskMonitor monitor = tms.getMonitor();
    System.out.println(
        "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "()" +
        " listeners: " + monitor.getNumListeners() +
        " events: " + monitor.getNumEvents());

    // Both the system-task and long-running-task listeners go on the same monitor.
    monitor.addMonitorListener(_systemTaskListener);
    monitor.addMonitorListener(_longRunningTaskListener);

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayThreadMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ------------------------- THREAD MONITORS ------------------------");

    int counter = 0;
    ThreadMonitorService tms = ThreadMonitorServiceFactory.getInstance();
    // Reports counts only; the deadlock listener for this monitor is added later, in
    // displayDeadlockedThreads.
    ThreadMonitor monitor = tms.getMonitor();
    System.out.println(
        "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "()" +
        " listeners: " + monitor.getNumListeners() +
        " events: " + monitor.getNumEvents());

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayDeadlockedThreads()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ----------------------- DEADLOCKED THREADS -----------------------");

    // Prints each thread the service reports as deadlocked, with its name and state; with none,
    // only the header and footer print.
    int counter = 0;
    ThreadMonitorService tms = ThreadMonitorServiceFactory.getInstance();
    for (ThreadInfo t : tms.getDeadlockedThreads())
    {
      System.out.println("[RVD] " + ++counter + ". Deadlocked thread(\"" + t.getThreadName() +
          "\") state: " + t.getThreadState().name());
    }

    // Registered after the listing, whether or not any deadlock was found.
    tms.getMonitor().addMonitorListener(_threadDeadlockListener);

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayThreadDump()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] --------------------------- THREAD DUMP --------------------------");

    int counter = 0;
    ThreadMonitorService tms = ThreadMonitorServiceFactory.getInstance();
    // Lists every thread in the service's dump by name and state; this section registers no
    // listener.
    for (ThreadInfo t : tms.getThreadDump())
    {
      System.out.println("[RVD] " + ++counter + ". Thread(\"" + t.getThreadName() +
          "\") state: " + t.getThreadState().name());
    }

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayMemoryMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ------------------------- MEMORY MONITORS ------------------------");

    int counter = 0;
    MemoryMonitorService mms = MemoryMonitorServiceFactory.getInstance();
    for (String name : mms.getMemoryPoolNames())
    {
      MemoryMonitor monitor = mms.getMonitor(name);
      // Also prints the pool's memory type and its usage as read at print time.
      System.out.println("[RVD] "  + ++counter + ". Memory(\"" + monitor.getPoolName() + "\")" +
          " listeners: " + monitor.getNumListeners() +
          " events: " + monitor.getNumEvents() +
          " type: " + monitor.getMemoryType().name() + " " +
          monitor.getMemoryUsage());

      monitor.addMonitorListener(_memoryListener);
    }

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displaySessionMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ------------------------ SESSION MONITORS ------------------------");

    int counter = 0;
    SessionMonitorService sms = SessionMonitorServiceFactory.getInstance();
    // As with tasks, one session monitor per service, so the count is always 1.
    SessionMonitor monitor = sms.getMonitor();
    System.out.println(
        "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "()" +
        " listeners: " + monitor.getNumListeners() +
        " events: " + monitor.getNumEvents());

    monitor.addMonitorListener(_sessionListener);

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  private void displayCacheMonitorInfo()
  {
    System.out.println("[RVD]");
    System.out.println("[RVD] ------------------------- CACHE MONITORS -------------------------");

    int counter = 0;
    CacheMonitorService cms = CacheMonitorServiceFactory.getInstance();
    // Each cache monitor gets both a status listener and an element listener.
    for (String cacheName : cms.getCacheNames())
    {
      CacheMonitor monitor = cms.getMonitor(cacheName);
      System.out.println(
          "[RVD] " + ++counter + ". " + monitor.getClass().getSimpleName() + "(\"" + monitor.getCacheName() + "\")" +
          " listeners: " + monitor.getNumListeners() +
          " events: " + monitor.getNumEvents());

      monitor.addMonitorListener(_cacheStatusListener);
      monitor.addMonitorListener(_cacheElementListener);
    }

    System.out.println("[RVD] ------------------------------------------------------------------");
  }

  /**
   * One listener object per kind for the task's lifetime; every run registers these same objects.
   */
  private final LogMonitorListener _logListener = new DummyLogMonitorListener();
  private final ConnectionMonitorListener _connectionListener = new DummyConnectionPoolListener();
  private final SQLExecutionListener _sqlListener = new DummySQLExecutionListener();
  private final SystemTaskListener _systemTaskListener = new DummySystemTaskListener();
  private final ThreadDeadlockListener _threadDeadlockListener = new DummyThreadDeadlockListener();
  private final LongRunningTaskListener _longRunningTaskListener = new DummyLongRunningTaskListener();
  private final MemoryMonitorListener _memoryListener = new DummyMemoryMonitorListener();
  private final SessionMonitorListener _sessionListener = new DummySessionMonitorListener();
  private final CacheElementListener _cacheElementListener = new DummyCacheElementListener();
  private final CacheStatusListener _cacheStatusListener = new DummyCacheStatusListener();
}
