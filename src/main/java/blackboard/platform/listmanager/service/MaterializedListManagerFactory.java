package blackboard.platform.listmanager.service;

import blackboard.platform.listmanager.service.impl.MaterializedListManagerImpl;

/**
 * Hands out MaterializedListManager instances.
 */
public class MaterializedListManagerFactory
{
  /**
   * Returns an implementation of <code>MaterializedListManager</code>.
   *
   * @return a Manager instance.
   */
  public static MaterializedListManager getInstance()
  {
    // A new instance is built on every call; nothing is cached or shared between calls.
    return new MaterializedListManagerImpl();
  }
}
