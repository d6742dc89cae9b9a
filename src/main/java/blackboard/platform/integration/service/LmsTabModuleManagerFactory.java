package blackboard.platform.integration.service;

import blackboard.platform.integration.service.impl.LmsTabModuleManagerImpl;

/**
 * Factory class to get the instance using getInstance() method.
 */
public class LmsTabModuleManagerFactory
{
  /**
   * Method to get instance.
   * @return
   */
  public static LmsTabModuleManager getInstance()
  {
    // Returns a new implementation on each call, with no transaction proxy.
    return new LmsTabModuleManagerImpl();
  }
}
