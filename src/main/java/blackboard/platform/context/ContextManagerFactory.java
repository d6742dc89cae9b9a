package blackboard.platform.context;

import blackboard.platform.BbServiceManager;

/**
 * The ContextManagerFactory provides access to a generic instance of the ContextManager
 * background interface.
 */
public class ContextManagerFactory
{
  /**
   * Obtains an instance of the context manager.
   *
   * @return ContextManager
   */
  public final static ContextManager getInstance()
  {
    // Nothing is cached here; every call repeats the lookup through
    // BbServiceManager.safeLookupService.
    return (ContextManager) BbServiceManager.safeLookupService(ContextManager.class);
  }
}
