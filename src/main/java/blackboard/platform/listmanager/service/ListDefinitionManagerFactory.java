package blackboard.platform.listmanager.service;

import blackboard.platform.listmanager.service.impl.ListDefinitionManagerImpl;

/**
 * Hands out ListDefinitionManager instances.
 */
public class ListDefinitionManagerFactory
{
  /**
   * Pattern: Factory
   * Returns an instance of the ListDefinitionManager implementation
   */
  public static ListDefinitionManager getInstance()
  {
    // A new instance is built on every call, so callers share no state between instances.
    return new ListDefinitionManagerImpl();
  }
}
