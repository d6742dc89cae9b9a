package blackboard.platform.servlet.processing.impl;

import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.task.LongRunningTaskEvent;
import blackboard.platform.monitor.task.TaskMonitor;
import blackboard.platform.monitor.task.TaskMonitorServiceFactory;
import blackboard.platform.monitor.task.impl.TaskMonitorImpl;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolService;
import blackboard.xml.XmlUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of LongRunningTaskThreadPoolService
 *
 */
public class LongRunningTaskThreadPoolServiceImpl
implements LongRunningTaskThreadPoolService, SingletonService
{
  /**
   * Default constructor
   */
  public LongRunningTaskThreadPoolServiceImpl()
  {
    super();
  }

  /**
   * Static, so it is shared by every instance of the service; it is set in serviceInit and cleared
   * in serviceShutdown, and calls outside that window hit a null reference.
   */
  private static LongRunningTaskCache _taskCache = null;

  private int _threadCount;
  private int _secondsToWait;

  private ExecutorService _threadPool = null;

  private final Log _log = LogServiceFactory.getInstance().getDefaultLog();

  /**
   * Each task executed by this service has a unique identifier associated with
   * it. This 'key' can be any uniquely identifying string.
   *
   * @param aWorker
   *            Runnable work to be executed
   * @return the associated Future
   */
  @Override
  public Future<?> executeTask(Callable<?> aWorker)
  {
    return executeTask(aWorker, true);
  }

  /**
   * Submit the work to the pool, optionally storing it in the task cache.
   * @param aWorker the work to be executed
   * @param storeTask whether to store the task in the cache
   * @return the associated Future
   */
  @Override
  public Future<?> executeTask(Callable<?> aWorker, boolean storeTask)
  {
    return submitTaskToPool(aWorker, storeTask);
  }

  /**
   * From the given Future key, if a future exists in the cache with the given
   * key, check that the Future is completed.
   *
   * If the cache is unable to return a valid Future, this method will return
   * false.
   *
   * @param id
   *            the key to lookup with after a checking the status of
   * @return whether a task exists and is done
   */
  @Override
  public boolean isFutureDone(String id)
  {
    Future<?> f = null;
    try
    {
      // Lookup failures are only logged at debug level and count as "not done".
      f = _taskCache.getTaskById(id);
    }
    catch (final Exception e)
    {
      _log.logDebug(e.getMessage(), e);
    }

    //carefully handle the null
    return f != null ? f.isDone() : false;
  }

  /**
   * For a given key, if the cache has a Future, return it. If the Future is
   * complete, then flush the entry from the cache.
   *
   * @param id
   *            the key to extract the Future from
   * @return the Future for the key, or null; a lookup failure does not
   *         result in an exception.
   *
   */
  @Override
  public Future<?> getFutureByKey(String id)
  {
    Future<?> f = null;

    try
    {
      f = _taskCache.getTaskById(id);
    }
    catch (final Exception e)
    {
      _log.logDebug(e.getMessage(), e);
    }

    // Finished or cancelled tasks are removed on read, so a second call with the same id returns
    // null.
    if (f != null && (f.isDone() || f.isCancelled()))
    {
      _taskCache.flushTaskByTaskId(id);
    }

    return f;
  }

  /**
   * For a desired Callable, we can perform an interface based get to the cache
   * service and return an (un-executed) Callable instance based on the Future
   * key.
   *
   * @param id
   *            the Future who's Callable we want
   * @return the associated callable
   */
  @Override
  public Callable<?> getCallableByKey(String id)
  {
    return _taskCache.getCallableById(id);
  }

  /**
   * Implementation of Shutdown that Shuts down the Thread Pool
   *
   */
  @Override
  public void serviceShutdown()
  {
    try
    {
      _threadPool.shutdown();
      // Running tasks get _secondsToWait seconds to finish before the pool is interrupted with
      // shutdownNow.
      if (!_threadPool.awaitTermination(_secondsToWait, TimeUnit.SECONDS))
      {
        _threadPool.shutdownNow();
      }
    }
    catch (final InterruptedException ie)
    {
      _threadPool.shutdownNow();
      // Restores the interrupt flag that catching InterruptedException cleared, so callers up the
      // stack still see it.
      Thread.currentThread().interrupt();
    }

    setTaskCache(null);
  }

  /**
   * Implementation of Startup; nothing to do here.
   */
  @Override
  public void serviceStartup()
  {
    //no-op
  }

  /**
   * Implementation of ServiceInit that starts up the Thread Pool and the LongRunningTaskCache.
   * @param config the configuration service
   */
  @Override
  public void serviceInit(ConfigurationService config)
  {
    // The cache must be set before any task is submitted, since submitTaskToPool uses it when
    // storeTask is true.
    setTaskCache(LongRunningTaskCache.getInstance());
    final ConfigurationService configService = ConfigurationServiceFactory.getInstance();
    final String threadCountString = configService.getBbProperty("bbconfig.pleasewait.threadpool.size");
    final String secondsString = configService.getBbProperty("bbconfig.pleasewait.seconds_to_wait");
    _secondsToWait = XmlUtil.parseInteger(secondsString);
    _threadCount = XmlUtil.parseInteger(threadCountString);
    // newFixedThreadPool rejects a count below 1 with IllegalArgumentException, so the configured
    // size must be positive.
    _threadPool = Executors.newFixedThreadPool(_threadCount);
  }

  /**
   * Set the cache to store tasks
   * @param taskCache
   *            the cache for long running tasks
   */
  private static void setTaskCache(LongRunningTaskCache taskCache)
  {
    _taskCache = taskCache;
  }

   /* (non-Javadoc)
   * @see blackboard.base.BbService#getServiceInterface()
   */
  @Override
  public Class<?> getServiceInterface()
  {
    return LongRunningTaskThreadPoolServiceImpl.class;
  }

  private Future<?> submitTaskToPool(Callable<?> aWorker, boolean storeTask)
  {
    final TaskMonitor monitor = TaskMonitorServiceFactory.getInstance().getMonitor();
    // The monitor is checked once at submit time; the wrapper is only added when monitoring is on.
    final Future<?> f = _threadPool.submit(monitor.isMonitoring() ? new MonitoringCallable(aWorker) : (Callable<Object>) aWorker);

    if (storeTask)
    {
      // The cache id is the Future's hash code, e.g. 12345 becomes "12345"; callers must read
      // f.hashCode() to find the entry later, and two futures with equal hash codes share one
      // entry.
      _taskCache.putTaskInCache(Integer.toString(f.hashCode()), aWorker, f);
    }

    return f;
  }

  /**
   * Wraps a task so start and end events go to the task monitor; event failures are logged and
   * never change the task's result.
   */
  private class MonitoringCallable implements Callable<Object> {

    private final Callable<?> _delegate;

    public MonitoringCallable(Callable<?> delegate) {
      _delegate = delegate;
    }

    @Override
    public Object call() throws Exception {

      final TaskMonitorImpl monitor = (TaskMonitorImpl)TaskMonitorServiceFactory.getInstance().getMonitor();

      final long startTime = System.currentTimeMillis();

      // Monitoring is checked again here because it may have been switched off between submit and
      // run.
      if (monitor.isMonitoring()) {
        try{
          final LongRunningTaskEvent event = new LongRunningTaskEvent(monitor,_delegate);
          monitor.getMonitorSupport().fireEvent(event);
        }catch(final Exception err){
          _log.logDebug(err.getMessage(),err);
        }
      }
      try{
        return _delegate.call();
      }finally {
        // Runs in finally so the end event is fired whether the task returns or throws.
        if (monitor.isMonitoring()) {
          try{
            final LongRunningTaskEvent event = new LongRunningTaskEvent(monitor,_delegate,startTime,true);
            monitor.getMonitorSupport().fireEvent(event);
          }catch(final Exception err){
            _log.logDebug(err.getMessage(),err);
          }
        }
      }
    }
  }
}
