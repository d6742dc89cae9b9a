package blackboard.platform.config;

import blackboard.platform.BbServiceManager;

/**
 * Factory for accessing the App Server ConfigurationService
 *
 */
public class ConfigurationServiceFactory
{

  /**
   * get the ConfigurationService instance
   * @return the ConfigurationService instance
   */
  public final static ConfigurationService getInstance()
  {
    // Returns whatever instance the service manager has registered for this interface, cast to the
    // interface type.
    return (ConfigurationService)BbServiceManager.safeLookupService(ConfigurationService.class);
  }
}
