package blackboard.platform.nautilus.service.internal;

import blackboard.db.ConnectionManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscoveryQueueService
{
  private static final int POOL_SIZE = 10;
  /**
   * Both values are in milliseconds, which matches the TimeUnit used when scheduling.
   */
  private static final int INITIAL_DELAY = 30 * 1000; // 30 second startup time.
  private static final int PERIOD = 10 * 1000; // 10 second run time

  private static ScheduledExecutorService _scheduleExecutor = null;
  private static DiscoveryQueueManager _queueManager = DiscoveryQueueManagerFactory.getInstance();
  private static ArrayList<WorkerThread> _workerThreads = new ArrayList<WorkerThread>();

  private DiscoveryQueueService()
  {
  }

  /**
   * Initalize the discovery queue to process events sent to the notification broadcasters
   */
  public static void init()
  {
    if( _scheduleExecutor == null )
    {
      // The pool has exactly one thread per worker, so each worker can run on its own thread
      // without waiting for another.
      _scheduleExecutor = new TxnAwareScheduledThreadPoolExecutor(POOL_SIZE);
      WorkerThread nextWorker = null;

      // Worker indexes are numbered from 1, and each index appears in that worker's name and error
      // messages. Calling init again does nothing once the executor exists.
      for( int workerCount = 0; workerCount < POOL_SIZE; workerCount++ )
      {
        nextWorker = new WorkerThread(workerCount + 1);
        _workerThreads.add(nextWorker);

        // Note that if the job's runtime exceeds it's schedule, then the next execution does not occur immediately.
        // It will occur at the next scheduled time.  So the period timer is measured from the start of the task, not
        // its end.
        _scheduleExecutor.scheduleAtFixedRate( nextWorker, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS );

      }
    }

  }

  /**
   * This returns the list of worker threads.
   * @return    A list containing the worker threads
   */
  public static List<WorkerThread> getWorkerThreads()
  {
    return _workerThreads;
  }

  /**
   * Sub-class of the ScheduledThreadPoolExecutor which ensures that each thread uses it's own connection and transaction.
   *
   */
  private static class TxnAwareScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
  {
    /**
     * Construct a specialized ScheduledThreadPoolExecutor.
     * @param corePoolSize
     */
    public TxnAwareScheduledThreadPoolExecutor( int corePoolSize )
    {
      super(corePoolSize);
    }

    /**
     * Overridden to ensure that the connection is reset for each thread that executes.
     * @param t
     * @param r
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
      super.beforeExecute(t, r);
      // Resets the connection before every task run, so each run starts on a fresh connection and
      // transaction and none is left over from the previous task on that pooled thread.
      ConnectionManager.getDefaultInstance().resetConnection();
    }
  }

  /**
   * Enum that defines the status of a worker thread.
   *
   */
  public static enum WorkerThreadStatus
  {
    QUIESCENT,
    RUNNING,
    FAILED
  }

  /**
   * Worker thread that is scheduled to execute periodically.  The worker class sets it's status as it runs.
   *
   */
  public static class WorkerThread implements Runnable
  {
    private final int _index;
    private final String _name;
    private WorkerThreadStatus _status;

    /**
     * Instantiate a worker thread with an index.
     * @param index - Int, the index of this worker thread.
     */
    public WorkerThread( int index )
    {
      _index = index;
      _status = WorkerThreadStatus.QUIESCENT;
      _name = "Worker " + index;
    }

    /**
     * Process the next notification, and set the status of this thread.
     */
    @Override
    public void run()
    {
      try
      {
        // Each run handles at most one queued notification, so throughput is bounded by the number
        // of workers and the period.
        _status = WorkerThreadStatus.RUNNING;
        _queueManager.processNextNotification();
        _status = WorkerThreadStatus.QUIESCENT;
      }
      catch( Exception e )
      {
        String message = getLocalizedString( "nautilus.add.notification.queue.generic.error", new String[] { String.valueOf( _index ) } );
        LogServiceFactory.getInstance().logError( message, e );
      }
    }

    /**
     * Get the index for this thread
     * @return an int the index of this thread.
     */
    public int getIndex()
    {
      return _index;
    }

    /**
     * Get the current status of this thread
     * @return a WorkerThreadStatus Enum identifying the current status of this thread.
     */
    public WorkerThreadStatus getStatus()
    {
      return _status;
    }

    public String getName()
    {
      return _name;
    }
  }


  /**
   * Retrieve a string from the nautilus resource bundle
   * @param msgKey  The key for the desired string
   * @param args    Any optional arguments these strings will be used to substitute
   * @return String containing the localized string.
   */
  private static String getLocalizedString( final String msgKey, final String args[] )
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "nautilus" );
    return bundle.getString( msgKey, args );
  }

  /**
   * Shutdown the discovery queue.
   */
  public static void shutdown()
  {
    if( _scheduleExecutor != null )
    {
      _scheduleExecutor.shutdown();
    }
  }

  /**
   * Shutdown the discovery queue and cancel any queued work.
   */
  public static List<Runnable> shutdownNow()
  {
    // Returns null when init was never called.
    List<Runnable> waitingTasksList = null;

    if( _scheduleExecutor != null )
    {
      waitingTasksList = _scheduleExecutor.shutdownNow();
    }

    return waitingTasksList;
  }

}
