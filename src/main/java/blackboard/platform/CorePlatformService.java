package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;

/**
 * Basic Interface for a Blackboard Service
 */
public interface CorePlatformService
{
  /**
   * Initialize the service
   *
   * @param config the configuration service for this machine
   * @throws InitializationException if a general error occurs during initialization
   * @throws BbServiceException if a specific error occurs during initialization
   */
  public void serviceInit( ConfigurationService config )
         throws InitializationException, BbServiceException;

  /**
   * When BbServiceManager shuts down it calls the serviceShutdown() method
   * for all singleton services.
   *
   * @throws BbServiceException
   */
  public void serviceShutdown()
          throws BbServiceException;

  /**
   * Startup the service after serviceInit has executed for all services.
   * This method will be called on the service, only after init has
   * executed for all services.
   *
   * @throws BbServiceException
   */
  public void serviceStartup()
          throws BbServiceException;

  /**
   * Get the interface class used to lookup the service otherwise. This can
   * be used to implement new support for getServiceXXX() methods in the
   * BbServiceManager that work just like the core services. This also makes it so
   * that adding a new interface only requires a change to the BbServiceManager.
   *
   * @return the interface class for this service
   */
  public Class<?> getServiceInterface();
}
