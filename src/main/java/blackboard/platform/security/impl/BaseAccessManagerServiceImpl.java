/*
 * Sets up the state shared by access manager implementations when the service is initialized: the
 * log service, the "security" resource bundle, a code-level security flag read from the Blackboard
 * properties, the Blackboard directory and the configured security provider. With the flag on and
 * a JVM policy present, the current policy is wrapped in a BbPolicy and installed; with the flag
 * off, the JVM security manager is cleared. The protected fields stay null until serviceInit
 * succeeds, so subclasses must not use them earlier.
 */
package blackboard.platform.security.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.encryption.SecurityProvider;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.AccessManagerService;
import blackboard.platform.security.BbPolicy;

import java.io.File;
import java.security.Policy;
import java.security.Provider;
import java.util.Properties;

/**
 * Base implementation layer for the Access Manager Service.
 */
public abstract class BaseAccessManagerServiceImpl
    implements AccessManagerService
{
  private static final String SECURE_CODE_PARAM = "blackboard.service.accessmanager.param.code-level-access-control";

  File _bbRootDir;
  /**
   * Stays null unless code-level security is on and a policy existed at init; subclasses check it
   * for null before adding or removing code sources.
   */
  protected BbPolicy _policy = null;
  protected LogService _log;

  /**
   * Set only in serviceInit and read only there, to choose between installing the policy and
   * clearing the security manager.
   */
  private boolean _secureCode;

  protected BbResourceBundle _bundle;
  private Provider _provider;

  /**
   * Initializes Access Manager Service
   * @throws InitializationException
   */
  @Override
  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    try
    {
      _log = LogServiceFactory.getInstance();

      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      _bundle = bundleMgr.getBundle("security");

      // Boolean.valueOf gives true only for "true" in any letter case, so a missing or misspelled
      // property turns code-level security off.
      Properties bbprops = config.getBbProperties();

      // Determines whether code-level security will be used
      _secureCode = Boolean.valueOf(bbprops.getProperty(SECURE_CODE_PARAM)).booleanValue();

      _bbRootDir = config.getBlackboardDir();

      // enabling security manager
      if( _secureCode )
      {
        // With no current policy nothing is installed and _policy stays null.
        if( Policy.getPolicy() != null )
        {
          _policy = new BbPolicy( Policy.getPolicy() );
          Policy.setPolicy( _policy );
        }
      }
      else
      {
        // This clears the security manager for the whole JVM; if the running manager refuses, the
        // SecurityException is caught below.
        System.setSecurityManager(null);
      }

      _provider = SecurityProvider.getSecurityProvider();
      
      _log.logDebug("AccessManager.serviceInit(): Initialization complete.");
    }
    catch(Exception e)
    {
      // Any failure in the steps above, such as a missing bundle or a refused policy change, is
      // rethrown with its cause as an InitializationException, so the service does not start half
      // set up.
      throw new InitializationException( e );
    }
  }

  @Override
  public Class<?> getServiceInterface()
  {
    return AccessManagerService.class;
  }


  @Override
  public void serviceShutdown()
  {
    // do nothing;
  }

  @Override
  public void serviceStartup()
  {
    // do nothing;
  }

  /**
   * Get configured {@link Provider}
   */
  @Override
  public Provider getConfiguredProvider()
  {
    // Null until serviceInit has run.
    return _provider;
  }
}
