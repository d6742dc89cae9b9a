package blackboard.platform.security;

import blackboard.platform.security.impl.DomainManagerImpl;

/**
 * Every call builds a fresh DomainManagerImpl; no instance is cached or shared.
 */
public class DomainManagerFactory
{
  /**
   * Get instance of DomianManager
   * 
   * @return DomainManager
   */
  public static DomainManager getInstance()
  {
    // Holding the result is optional, since no state is kept in this factory.
    return new DomainManagerImpl();
  }
}
