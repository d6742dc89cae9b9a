package blackboard.platform.log;

import blackboard.platform.BbServiceManager;
import blackboard.platform.log.impl.LogServiceProxy;

/**
 * Factory for obtaining LogServices in standalone applications.
 */
public class LogServiceFactory
{

  /**
   * Returns an instance of LogService. If LogService has not been initialized
   * then a LogServiceProxy will be returned.
   *
   * @return LogService
   */
  public static final LogService getInstance()
  {
    // Uses the registered service once it is initialised. Before that, each call builds a fresh
    // proxy, so callers should not cache the result across startup.
    if(BbServiceManager.isServiceInitialized(LogService.class.getName()))
    {
      return (LogService)BbServiceManager.safeLookupService(LogService.class);
    }
    else
    {
      return new LogServiceProxy();
    }
  }

}
