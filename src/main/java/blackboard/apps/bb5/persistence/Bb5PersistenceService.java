package blackboard.apps.bb5.persistence;

import blackboard.base.InitializationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.XmlContainer;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.persistence.PersistenceService;

import java.io.File;

/**
 * 
 * @deprecated -- It is recommended that persistence managers are either 
 * instantiated directly or acquired using
 * the BbPersistenceManager.getInstance(User user) method.  If a
 * specific tenancy context is required, use the method
 * taking a tenancy context as an argument.
 * 
 */
@Deprecated
public class Bb5PersistenceService implements PersistenceService
{
  // parameter names
  private static final String BINDINGS_PROPERTY_NAME = "blackboard.service.persistence.param.bindings";

  private BbPersistenceManager _pmDb = null;
  private BbPersistenceManager _pmXml = null;

  /**
   * The constructor
   */
  public Bb5PersistenceService()
  {
    super();
  }

  /**
   * The service initialization function.  This method is called at service startup to initialize the service.  When this
   * method is called, all dependent services are available to accomplish initialization.
   *
   * @param config
   *   A handle to the configuration service.  This is used to lookup any configuration variables required.
   *
   * @exception blackboard.base.InitializationException
   *   Thrown if initialization failed.
   */
  public void serviceInit(ConfigurationService config)
    throws InitializationException
  {
    //Add the bindings so that the persistence manager can initialize
    File[] files = config.getConfiguredFiles(BINDINGS_PROPERTY_NAME, true );
    File file;
    for (int i=0; i<files.length; i++)
    {
      file = files[i];
      PersistenceManagerConfig.addBindingsFromFile(file.getAbsolutePath());
    }

    // Only set once; a repeated serviceInit adds the bindings again but keeps the existing
    // managers.
    if (_pmDb == null)
    {
      _pmDb = BbPersistenceManager.getInstance( DatabaseContainer.getDefaultInstance() );
    }

    if (_pmXml == null)
    {
      // Manager for the default XML container, built the same way as the database one.
      _pmXml = BbPersistenceManager.getInstance( XmlContainer.getDefaultInstance() );
    }

  }

  /**
   * Get the interface class of this service.  This method is called for service dependency resolution.
   *
   * @return
   *     The interface class the external API presents to callers of the service.
   */
  public Class<?> getServiceInterface()
  {
    return PersistenceService.class;
  }

  /**
   * The service shutdown function.  This method is called at service shutdown to call out that the service should shutdown and do any
   * necessary cleanup.
   */
  public void serviceShutdown()
  {
  }

  /**
   * The service startup function.  This method is called after the service is initialized and all services it depends
   * on have been started.
   */
  public void serviceStartup()
  {
  }

  // other implementing methods
  public BbPersistenceManager getDbPersistenceManager()
  {
    // Null until serviceInit has run.
    return _pmDb;
  }

  public BbPersistenceManager getXmlPersistenceManager()
  {
    return _pmXml;
  }
}
