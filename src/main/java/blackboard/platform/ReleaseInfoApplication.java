package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

/**
 * A batch application for ApplicationLauncher: prints the release of the running services
 * (bb-config) and of the database (the system registry of the context's installation), and the
 * virtual installations served.
 *
 * <pre>
 * java -cp ... blackboard.platform.ApplicationLauncher
 *      -S src/main/blackboard/config/service-config.properties -A blackboard.platform.ReleaseInfoApplication
 * </pre>
 */
public class ReleaseInfoApplication implements Application
{
  private ConfigurationService _config;
  /**
   * Volatile, so a thread calling getStatusCode sees the status most recently written by another
   * thread.
   */
  private volatile StatusCode _status = StatusCode.AWAITING_INIT;

  public void init(ConfigurationService configService, String[] args) throws InitializationException
  {
    _status = StatusCode.INITIALIZING;
    _config = configService;
  }

  public ResultCode execute() throws BbServiceException
  {
    _status = StatusCode.OPERATING;
    System.out.println("Application release: " + _config.getBbProperty("bbconfig.version.number"));
    // Prints "unknown" when the registry has no release_number.
    System.out.println("Database release:    " + SystemRegistryUtil.getString("release_number", "unknown"));
    // Lists each virtual installation with its database type; with no installations, nothing is
    // printed.
    for (VirtualInstallation vi : VirtualInstallationManagerFactory.getInstance().getAllVirtualInstallations())
    {
      System.out.println("Virtual installation " + vi.getBbUid() + " (" + vi.getDbType() + ")");
    }
    // Reached only when nothing above throws; after an exception the status stays OPERATING.
    _status = StatusCode.EXITED;
    return ResultCode.SUCCESS;
  }

  public void abort()
  {
    // abort only records ABORTING. execute never reads the status, so a running execute goes on
    // and then overwrites it with EXITED.
    _status = StatusCode.ABORTING;
  }

  public StatusCode getStatusCode()
  {
    return _status;
  }
}
