package blackboard.platform.log.impl;

import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;

/**
 * A very simple implementation of blackboard.platform.log.LogService. It 
 * does not define any logs. Instead it directs all logging requests to 
 * System.out.
 * <p>&nbsp;
 * Since this service does not define any configurable logs, there is no
 * possibility for inheritance and thread safety is not a concern since the
 * same log is returned for all requests (only one which ever exists).
 * 
 * @see blackboard.platform.log.LogService
 */
public class SystemLogService extends BaseLogService
{
  /**
   * Constructor. Creates a <code>SystemLogger</code> object and passes
   * it to the base service.
   */
  public SystemLogService()
  {
    // Every request is served by this one logger.
    super(new SystemLogger());
  }

  /**
   * This method is not implemented and always returns null. This
   * is because this class does not support the definition of 
   * further logs.
   * 
   * @see blackboard.platform.log.LogService#getConfiguredLog(String)
   */
  @Override
  public Log getConfiguredLog(String logName)
  {
    // Callers must handle null, as no named log exists in this service.
    return null;
  }

  /**
   * This method is not implemented and will always throw an
   * exception when called. This is because this class does not support
   * the definition of new logs.
   * 
   * @see blackboard.platform.log.LogService#defineNewFileLog(String, String, Verbosity, boolean)
   */
  @Override
  public void defineNewFileLog(String logName, String logFilePath,
      LogService.Verbosity verbosity, boolean copyToConsole) throws BbServiceException
  {
    // Always throws; this service has one fixed log and cannot define others.
    throw new BbServiceException("System log service does not support defining new logs.");
  }

  /**
   * This method is not implemented and will always throw an
   * exception when called. This is because this class does not support
   * the definition of new logs.
   * 
   * @see blackboard.platform.log.LogService#defineNewFileLog(String, String, Verbosity, BbLocale, boolean)
   */
  @Override
  public void defineNewFileLog(String logName, String logFilePath,
      LogService.Verbosity verbosity, BbLocale locale, boolean copyToConsole)
      throws BbServiceException
  {
    // Always throws for the same reason, whatever locale is given.
    throw new BbServiceException("System log service does not support defining new logs.");
  }

  /**
   *
   * Implementation of the blackboard.platform.service.Service abstract
   * method serviceInit(blackboard.platform.config.ConfigurationService). Does
   * not do anything.
   * @see blackboard.platform.service.Service#serviceInit(ConfigurationService)
   */
  @Override
  public void serviceInit(ConfigurationService confService)
  {
  }

  /**
   *
   * Implementation of the blackboard.platform.service.Service abstract
   * method serviceShutdown(). Does not do anything.
   * @see blackboard.platform.service.Service#serviceShutdown()
   */
  @Override
  public void serviceShutdown()
  {
  }

  /**
   *
   * Implementation of the blackboard.platform.service.Service abstract
   * method serviceStartup(). Does not do anything.
   * @see blackboard.platform.service.Service#serviceStartup()
   */
  @Override
  public void serviceStartup()
  {
  }
}
