package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;

/**
 * A program that ApplicationLauncher can run: it is created by its no-argument constructor, given
 * init once, then execute, and abort may come from a shutdown hook while execute is still running.
 */
public interface Application
{
  /**
   * Initializes the Big Bang Application.
   *
   * @param configService The ConfigurationService interface.
   * @param args Argument list. May be null or zero length.
   *
   * @throws blackboard.base.InitializationException Exception thrown if the initialization failed.
   *
   * @see ConfigurationService
   */
  public void init(ConfigurationService configService, String[] args) throws InitializationException;

  /**
   * Actually does the main work of the application.
   *
   * @return ResultCode
   *
   * @throws blackboard.platform.BbServiceException
   */
  public ResultCode execute() throws BbServiceException;

  /**
   * Aborts the Big Bang Application. Should be called when the app
   * is interrupted by the OS.
   */
  public void abort();

  /**
   * Return the application status code.
   *
   * @return status code
   */
  public StatusCode getStatusCode();
}
