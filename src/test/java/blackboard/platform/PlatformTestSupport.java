package blackboard.platform;

import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.File;
import java.util.Properties;

/**
 * Starts the program for tests the way ApplicationLauncher does: BbServiceManager.init with the
 * project's service configuration (src/main/blackboard/config/service-config.properties, on the
 * MariaDB that .ci/run started), once per JVM; then sets the calling thread's context to the
 * default virtual host, as the launcher's running context does.
 */
public final class PlatformTestSupport
{
  public static final String SERVICE_CONFIG = "src/main/blackboard/config/service-config.properties";

  private static boolean _started = false;

  private PlatformTestSupport()
  {
  }

  /**
   * Starts the services on the first call, and sets the context of the current thread to the
   * default virtual host ("localhost") on every call. The thread's old context is dropped first:
   * setContext merges into a context already on the thread, so ids an earlier test left there
   * (e.g. a course id set to null) would otherwise carry over.
   */
  public static synchronized void start() throws Exception
  {
    if (!_started)
    {
      BbServiceManager.init(new File(SERVICE_CONFIG).getAbsolutePath(), new Properties(), true);
      _started = true;
    }
    ContextManagerFactory.getInstance().purgeContext();
    ContextManagerFactory.getInstance().setContext(
        VirtualInstallationManagerFactory.getInstance().getVirtualHost("localhost"));
  }
}
