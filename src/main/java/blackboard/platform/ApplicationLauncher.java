/*
 * Command-line entry point that starts the platform services, loads an Application class named on
 * the command line, runs it and exits with its result code. main parses the flags with Getopt and
 * checks that -S and -A are present. It then initializes the service manager, merges an optional
 * application config file, sets the request context for the virtual host and records the
 * application name, and calls init and then execute. A shutdown hook forwards JVM shutdown to the
 * application's abort. Errors from any step are stored on the result code and reported in the
 * finally block, and services are shut down before System.exit.
 */
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ApplicationLauncher
{
  /**
   * Getopt option string: every letter is followed by a colon, so each flag expects a value, as in
   * "-S svc.xml".
   */
  public static final String PARSE_ARGS = "S:A:C:V:P:B:L:";
  /**
   * MessageFormat pattern where {0} is the line separator, {1} the required flags, {2} the
   * optional flags and {3} the values actually provided.
   */
  public static final String ERROR_MSG = "Invalid parameter list provided." + "{0}" + "Flags {1} required." + "{0}" + "Flags {2} optional." + "{0}" + "Provided {3}" + "{0}" + "Review documentation.";

  public static final String APPLICATION_NAME = "ApplicationLauncher.applicationName";

  public static void main(String[] args)
  {
    LongOpt[] long_options = new LongOpt[0];
    // Getopt works on a copy, so the original args stay available for the pass-through loop below.
    Getopt opt = new Getopt("ParseArgs", getArrayCopy(args), PARSE_ARGS, long_options);
    opt.setOpterr(false); // keep Getopt from printing error msg, throwing

    // Level checking stays on unless -L is given the value "off" in any letter case; any other
    // value leaves it on.
    Boolean doLevelChecking = Boolean.TRUE;

    int c;
    System.out.println();

    String applicationConfig = null;
    String applicationClass = null;
    String serviceConfig = null;
    String bbuid = null;
    String pwd = null;

    String host = null;

    // A repeated flag overwrites the earlier value, and letters not in the switch are skipped.
    while((c = opt.getopt()) != -1)
    {
      switch(c)
      {
        case 'S':
          // The service configuration.
          serviceConfig = opt.getOptarg();
          break;
        case 'A':
          // The application class name.
          applicationClass = opt.getOptarg();
          break;
        case 'C':
          // The application configuration file.
          applicationConfig = opt.getOptarg();
          break;
        case 'V':
          host = opt.getOptarg();
          break;
        case 'B':
          bbuid = opt.getOptarg();
          break;
        case 'P':
          pwd = opt.getOptarg();
          break;
        case 'L':
          String state = opt.getOptarg();
          if (state.equalsIgnoreCase("off"))
            doLevelChecking = Boolean.FALSE;

          break;
      }
    }

    List<String> passThruArgs = new ArrayList<String>();
    //pass in any unprocessed arguments as "old" application styled args.
    for(int i=0; i < args.length; i++)
    {
      if (args[i].equals("-L"))
      {
        i++; // Skip over the next argument.
      }
      else
      {
        passThruArgs.add(args[i]);
      }
    }

    Log log = null;

    String logFileName = "";
    // Starts as FAILURE, so an exception thrown before execute returns leaves a failing result
    // with the error attached.
    ResultCode rCode = ResultCode.FAILURE;
    try
    {
      //note: can not throw a resource exception this early
      if ((serviceConfig == null) || (applicationClass == null))
      {
        String req = "{-S:Service Configuration File,-A:Application class}";
        String optional = "{-V:Virtual Host,-B:BbUid Key,-C:Application Configuration File,-P:Password,-L:on/off}";
        // The password is masked, and a missing one shows as "null".
        String provided = "-S " + serviceConfig +  " -A " + applicationClass + " -V " + host + " -B " + bbuid + " -C " + applicationConfig + " -P " + (pwd == null ? null : "********");
        String[] msgVals = { PlatformUtil.EOL(), req, optional, provided };

        String msg = MessageFormat.format(ERROR_MSG, (Object[])msgVals);
        throw new InitializationException(msg);
      }

      Properties bbprops = new Properties();
      addSetting(bbprops, "remote.access.domain", host);
      addSetting(bbprops, "remote.access.password", pwd);
      // The service manager is initialized before the application class is loaded and before the
      // configuration and context factories are used below.
      BbServiceManager.init(serviceConfig, bbprops, doLevelChecking.booleanValue());

      File aConfig = null;
      if(applicationConfig != null)
      {
        aConfig = new File(applicationConfig);
      }

      Application app = (Application)Class.forName(applicationClass).newInstance();

      if(aConfig != null)
      {
        // The file's properties are merged before init, so the application sees them through the
        // ConfigurationService it receives.
        ConfigurationServiceFactory.getInstance().addCustomProperties(applicationConfig, aConfig, false);
      }

      //set the host
      setRunningContext(host);
      // Failures here are swallowed, so a missing context does not stop the run.
      setContextApplicationName(applicationClass);

      app.init(ConfigurationServiceFactory.getInstance(), passThruArgs.toArray(new String[0]));

      // set up handler to capture OS interrupts.
      ManagedOSInterrupt mi = new ManagedOSInterrupt(app);
      Thread lInterrupt = new Thread(mi, "ManagedOSInterrupt");
      // The hook is registered only after init returns, so an application whose init threw is not
      // aborted by it.
      Runtime.getRuntime().addShutdownHook(lInterrupt);

      rCode = app.execute();
      // Reached only when execute returns normally; the context is released only if both host and
      // bbuid were given.
      releaseRunningContext(host, bbuid);
    }
    catch(InitializationException ie)
    {
      // Missing arguments, an invalid host or a failed
      // application initialization.
      rCode.setError(ie);
    }
    catch(Throwable t)
    {
      // Includes any BbServiceException thrown by the application's
      // execute() method.
      rCode.setError(t);
    }
    finally
    {
      try
      {
        log = null;
        // Reset first, so a failed lookup leaves log null and the error is printed without a log
        // file reference.
        log = LogServiceFactory.getInstance();
        logFileName = log.getLogFileName();
      }
      catch(RuntimeBbServiceException r)
      {}
      // An error on a non-success code goes to the console and the log when a log service exists;
      // any other error is only printed; with no error, a non-empty result message is printed.
      if((rCode != ResultCode.SUCCESS) && (log != null) && (rCode.getError() != null))
      {
        System.out.println(rCode.getError().getLocalizedMessage());
        System.out.println("Review log " + logFileName + " for details");
        log.logError(rCode.getError().getLocalizedMessage(), rCode.getError());
      }
      else if(rCode.getError() != null)
      {
        System.out.println("Error running app: " + rCode.getError().getLocalizedMessage());
      }
      else if(StringUtil.notEmpty(rCode.getMessage()))
      {
        System.out.println(rCode.getMessage());
      }

      //make sure we shutdown no matter what
      BbServiceManager.shutdown();
    }

    // Runs after the finally block has shut down the services.
    System.exit(rCode.getExitStatus());
  }

  private static void setContextApplicationName(String applicationClass)
  {
    try
    {
      ContextManager cm = ContextManagerFactory.getInstance();
      cm.getContext().setAttribute(APPLICATION_NAME, applicationClass);
    }
    catch (Exception e)
    {
      //do not set. throwing exception here means no context does arise
    }
  }

  /**
   * Null values are skipped, so an absent -V or -P adds no property.
   */
  private static void addSetting(Properties props, String label, String value)
  {
    if(value == null)
    {
      return;
    }

    props.setProperty(label, value);
  }

  private static void releaseRunningContext(String host, String bbuid)
  {
    ContextManager cMgr = null;
    if(StringUtil.isEmpty(host) || StringUtil.isEmpty(bbuid))
    {
      return;
    }
    cMgr = ContextManagerFactory.getInstance();
    cMgr.releaseContext();
  }

  /**
   * Uses "localhost" when the name is empty and sets the user named "administrator" in the
   * context. If the context manager is unavailable it does nothing. If any lookup throws, it falls
   * back to setting the context by host name and returns without checking the host. It throws only
   * when the lookup succeeds but finds no host.
   */
  private static void setRunningContext(String hostName) throws InitializationException
  {
    VirtualHost vHost = null;
    VirtualInstallationManager vMgr = null;
    ContextManagerServerImpl cMgr = null;
    User admin = null;

    try
    {
      cMgr = (ContextManagerServerImpl) ContextManagerFactory.getInstance();;
    }
    catch(RuntimeBbServiceException r)
    {
      return;
    }
    try
    {
      vMgr = VirtualInstallationManagerFactory.getInstance();
      if (StringUtil.isEmpty(hostName)) // use default host
      {
        vHost = vMgr.getVirtualHost("localhost");
      }
      else
      {
        vHost = vMgr.getVirtualHost(hostName);
      }

      UserDbLoader userLoader = UserDbLoader.Default.getInstance();
      admin = userLoader.loadByUserName("administrator");
      if (vHost != null)
      {
        cMgr.setContext(vHost.getId(), Id.UNSET_ID, admin.getId(),
                        Id.UNSET_ID, Id.UNSET_ID);
      }

    }
    catch (Throwable exc)
    {
      cMgr.setContext(hostName);
      return;
    }

    if (vHost == null)
    {
      throw new InitializationException("Host provided is invalid. [ " + hostName + " ]");
    }
  }

  /**
   * Returns a copy of the argument array for Getopt to work on.
   */

  private static String[] getArrayCopy(String[] args)
  {
    String[] tmp = new String[args.length];
    System.arraycopy(args, 0, tmp, 0, args.length);
    return tmp;
  }

  /**
   * A JVM shutdown hook runs on any shutdown, including the System.exit at the end of main, so
   * abort is also called after a normal run.
   */
  private static class ManagedOSInterrupt implements Runnable
{
  private final Application _app;

  protected ManagedOSInterrupt(Application app)
    {
      _app = app;
    }

    public void run()
    {
      _app.abort();
    }
  }
}
