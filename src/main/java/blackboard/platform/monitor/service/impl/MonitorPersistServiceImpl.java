/*
 * Attaches a persisting listener to each runtime monitor (sessions, database connections, system
 * tasks, memory pools, caches and thread deadlocks) so that their events are written to database
 * tables. serviceInit must run before serviceStartup. serviceInit reads the enabled flag and the
 * throttle interval from configuration and builds every listener. serviceStartup only registers
 * those listeners, and only when the flag is on. The session and deadlock listeners get a zero
 * throttle, and every other listener gets the configured one.
 */
package blackboard.platform.monitor.service.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.monitor.cache.CacheMonitor;
import blackboard.platform.monitor.cache.CacheMonitorListener;
import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.platform.monitor.db.ConnectionMonitor;
import blackboard.platform.monitor.db.ConnectionMonitorListener;
import blackboard.platform.monitor.db.ConnectionMonitorService;
import blackboard.platform.monitor.db.ConnectionMonitorServiceFactory;
import blackboard.platform.monitor.memory.MemoryMonitor;
import blackboard.platform.monitor.memory.MemoryMonitorListener;
import blackboard.platform.monitor.memory.MemoryMonitorService;
import blackboard.platform.monitor.memory.MemoryMonitorServiceFactory;
import blackboard.platform.monitor.service.MonitorPersistService;
import blackboard.platform.monitor.session.SessionMonitorListener;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.task.LongRunningTaskListener;
import blackboard.platform.monitor.task.TaskMonitorListener;
import blackboard.platform.monitor.task.TaskMonitorServiceFactory;
import blackboard.platform.monitor.thread.ThreadDeadlockListener;
import blackboard.platform.monitor.thread.ThreadMonitorServiceFactory;

/**
 * Service class that runs listeners for various resources and
 * persists the results.
 *
 */
public class MonitorPersistServiceImpl
  implements MonitorPersistService
{

  /**
   * Constructor
   */
  public MonitorPersistServiceImpl()
  {
    super();
  }

  /**
   * Initialize the service.
   */
  public void serviceInit(ConfigurationService config)
  {
    // Boolean.valueOf gives true only for the text "true" in any letter case, so a missing or
    // different value leaves the service disabled.
    _serviceEnabled =
        Boolean.valueOf(config.getBbProperty(PARAM_ENABLED)).booleanValue();

    // This call is not caught here, so a missing or non-numeric throttle property makes parseLong
    // throw NumberFormatException out of serviceInit. The value is a gap in milliseconds that the
    // listeners compare against Calendar time.
    long throttle = Long.parseLong(config.getBbProperty(PARAM_THROTTLE));

    _connectionListener = new MonitorPersistDbConnListener(throttle);
    _taskListener = new MonitorPersistSystemTaskListener(throttle);
    _memoryListener = new MonitorPersistMemoryListener(throttle);
    _longRunningTaskListener = new MonitorPersistLongRunningTaskListener(throttle);
    // With NO_THROTTLE, the session listener's test current - _last >= 0 passes for every event
    // unless the clock moves back, so each event is written.
    _sessionListener = new MonitorPersistSessionListener(NO_THROTTLE);
    _cacheListener = new MonitorPersistCacheStatusListener(throttle);
    // The deadlock listener also gets zero, so its test against the construction time passes for
    // every deadlock it receives.
    _threadDeadlockListener = new MonitorPersistThreadDeadlockListener(NO_THROTTLE);
  }

  @Override
  public void serviceStartup() {
    // When the flag is off, nothing is registered, although the listeners built in serviceInit
    // still exist.
    if (_serviceEnabled ) {
      startSessionListener();
      startDbListener();
      startLogListener();
      startTaskListener();
      startMemoryListener();
      startCacheListener();
      startThreadDeadlockListener();
    }
  }

  private void startCacheListener() {
    CacheMonitorService cms = CacheMonitorServiceFactory.getInstance();
    // Only caches whose names are returned when startup runs get a listener, and the same listener
    // object is added to each of those cache monitors.
    for (String cacheName : cms.getCacheNames()) {
      CacheMonitor cacheMonitor = cms.getMonitor(cacheName);
      cacheMonitor.addMonitorListener(_cacheListener);
    }
  }

  private void startMemoryListener() {
    MemoryMonitorService mms = MemoryMonitorServiceFactory.getInstance();
    // As with caches, one memory listener object is added to the monitor of each pool named at
    // startup.
    for (String memName : mms.getMemoryPoolNames()) {
      MemoryMonitor memMonitor = mms.getMonitor(memName);
      memMonitor.addMonitorListener(_memoryListener);
    }
  }

  private void startDbListener() {
    ConnectionMonitorService  cms = ConnectionMonitorServiceFactory.getInstance();
    // One connection listener object serves the monitor of every database name returned here.
    for (String databaseName : cms.getDatabaseNames()) {
      ConnectionMonitor connectionMonitor =
        cms.getMonitor(databaseName);
      connectionMonitor.addMonitorListener(_connectionListener);
    }
  }

  private void startTaskListener() {
    // Both task listeners are added to the same task monitor obtained from the factory, so both
    // receive events from that one monitor.
    TaskMonitorServiceFactory.getInstance().getMonitor()
      .addMonitorListener(_taskListener);
    TaskMonitorServiceFactory.getInstance().getMonitor()
      .addMonitorListener(_longRunningTaskListener);
  }

  private void startThreadDeadlockListener() {
    ThreadMonitorServiceFactory.getInstance().getMonitor()
      .addMonitorListener(_threadDeadlockListener);
  }
  
  private void startLogListener() {
  }

  private void startSessionListener() {
    SessionMonitorServiceFactory.getInstance().getMonitor()
      .addMonitorListener(_sessionListener);
  }

  /**
   * Shutdown the service
   */
  public void serviceShutdown()
  {
  }

  public Class<?> getServiceInterface() {
    return MonitorPersistService.class;
  }

  /**
   * Starts false, so serviceStartup registers nothing unless serviceInit read the property as
   * true.
   */
  private boolean _serviceEnabled = false;

  private ConnectionMonitorListener _connectionListener;
  private TaskMonitorListener _taskListener;
  private ThreadDeadlockListener _threadDeadlockListener;
  private LongRunningTaskListener _longRunningTaskListener;
  private MemoryMonitorListener _memoryListener;
  private SessionMonitorListener _sessionListener;
  private CacheMonitorListener _cacheListener;

  // Configuration Properties
  private static final String PARAM_ENABLED =
    "blackboard.service.monitorpersist.param.enabled";
  private static final String PARAM_THROTTLE =
    "blackboard.service.monitorpersist.param.throttle";

  /**
   * A zero gap means any event passes the throttle test, given a clock that does not run
   * backwards.
   */
  private static final long NO_THROTTLE = 0;
}
