package blackboard.platform.monitor.impl;

import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

/**
 * MonitorOverride
 * 
 * This is a utility class that allows flagging of the current thread as
 * operating in an override mode in which monitoring of any kind should
 * be restricted to for the current thread.
 */
public final class MonitorOverride
{
  /**
   * Logging from monitoring code goes through log() below so that it does not raise further
   * monitor events.
   */
  private static final Log LOG = LogServiceFactory.getInstance().getDefaultLog();
  
  private static final Object OVERRIDE_TOKEN = new Object();
  
  /**
   * Runs the log call with monitoring suppressed, preventing a log monitor from reacting to its
   * own output in a loop.
   */
  public static final void log(String message, Throwable t, LogService.Verbosity v)
  {
    execute(new Runnable() {
      public void run()
      {
        LOG.log(message, t, v);
      }
    });
  }
  
  /**
   * Returns true if monitoring is currently enabled for the current thread.
   */
  public static final boolean isMonitoring()
  {
    // Any non-null value means the override is active; the token's identity is never compared.
    return (_override.get() == null);
  }

  public static void execute(Runnable r)
  {
    try {
      // Nesting is not counted: an inner execute removes the flag in its finally, so the rest of
      // the outer block runs monitored.
      _override.set(OVERRIDE_TOKEN);
      r.run();
    } finally {
      _override.remove();
    }
  }

  private MonitorOverride()
  {
  }
  
  /**
   * Inheritable, so threads started inside execute also begin with monitoring suppressed.
   */
  private static InheritableThreadLocal<Object> _override = new InheritableThreadLocal<Object>();
}
