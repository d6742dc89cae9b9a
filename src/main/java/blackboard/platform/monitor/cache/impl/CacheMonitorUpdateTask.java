package blackboard.platform.monitor.cache.impl;

import blackboard.platform.monitor.cache.CacheMonitorService;
import blackboard.platform.monitor.cache.CacheMonitorServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.List;

/**
 * TimerTask responsible for periodically firing events off cache monitors
 * to any listeners that are listening for status events of the cache.
 */
public class CacheMonitorUpdateTask extends SingletonTimerTask {
  /**
   * Lock name shared by every instance of this task, so SingletonTimerTask can keep runs from
   * overlapping.
   */
  private static final String LOCK_ID = "bb.monitor.cache";

  /**
   * Constructor.
   */
  public CacheMonitorUpdateTask() {
    super(LOCK_ID);
  }

  @Override
  public void execute() throws Exception {
    CacheMonitorService service = CacheMonitorServiceFactory.getInstance();
    List<String> cacheNames = service.getCacheNames();
    for (String cacheName : cacheNames) {
      // Cast to reach getMonitorSupport; it holds only while the factory returns
      // CacheMonitorServiceImpl, and getMonitor throws for a cache disposed since the names were
      // listed, which ends the whole run.
      CacheMonitorImpl monitor = (CacheMonitorImpl) service.getMonitor(cacheName);
      // Status listeners get a stats event each time the task runs, but only for monitors that are
      // monitoring.
      if (monitor.isMonitoring()) {
        monitor.getMonitorSupport().fireEvent(new CacheStatsUpdateEvent(monitor));
      }
    }
  }
}
