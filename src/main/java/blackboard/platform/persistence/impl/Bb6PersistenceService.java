/*
 * Supplies persistence managers. serviceInit loads mapping bindings from configured files. The
 * database manager is resolved on every call from the current context's virtual installation. A
 * separate manager serves the administrative database container, which is looked up once. The XML
 * manager is built on first use and then reused. Startup and shutdown do nothing, and lookup
 * failures are rethrown unchecked.
 */
package blackboard.platform.persistence.impl;

import blackboard.base.InitializationException;
import blackboard.base.NestedRuntimeException;
import blackboard.db.BbDatabase;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.XmlContainer;
import blackboard.persist.impl.config.PersistenceManagerConfig;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceService;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.io.File;

public class Bb6PersistenceService implements PersistenceService {
  protected static final String BINDINGS_PROPERTY_NAME =
      "blackboard.service.persistence.param.bindings";

  private BbPersistenceManager _pmXml = null;
  private ContextManager _cm = null;
  private DatabaseContainer _adminDbContainer;

  @Override
  public void serviceInit(ConfigurationService config) throws InitializationException {
    // Each configured binding file is added, in array order, to PersistenceManagerConfig by
    // absolute path.
    File[] bindings = config.getConfiguredFiles(BINDINGS_PROPERTY_NAME, true);
    for (File binding : bindings) {
      PersistenceManagerConfig.addBindingsFromFile(binding.getAbsolutePath());
    }
  }

  @Override
  public Class<?> getServiceInterface() {
    return PersistenceService.class;
  }

  @Override
  public void serviceShutdown() {
  }

  @Override
  public void serviceStartup() {
  }

  @Override
  public BbPersistenceManager getDbPersistenceManager() {
    // This is not cached because the manager depends on the virtual installation of whichever
    // context is current at call time.
    BbPersistenceManager pmDb = null;

    try {
      ContextManager cm = getContextManager();
      VirtualInstallation vi = cm.getContext().getVirtualInstallation();
      pmDb = BbPersistenceManager.getInstance(vi);
    } catch (Exception exc) {
      // Only the cause's localized message is kept; unlike getXmlPersistenceManager, the cause is
      // not chained.
      throw new RuntimeException(
          "Failed to retrieve BbPersistenceManager instance. " + exc.getLocalizedMessage());
    }

    return pmDb;
  }

  public BbPersistenceManager getAdministrativeDbPersistenceManager() {
    BbPersistenceManager pmDb = null;

    try {
      // The admin container is looked up once by the admin instance name and kept, while the
      // manager for it is requested on every call.
      if (_adminDbContainer == null) {
        _adminDbContainer = DatabaseContainer.getNamedInstance(BbDatabase.getAdminInstanceName());
      }

      pmDb = BbPersistenceManager.getInstance(_adminDbContainer);
    } catch (Exception exc) {
      throw new RuntimeException(
          "Failed to retrieve BbPersistenceManager instance. " + exc.getLocalizedMessage());
    }

    return pmDb;
  }

  private ContextManager getContextManager() {
    if (_cm == null) {
      _cm = ContextManagerFactory.getInstance();
    }
    return _cm;
  }

  @Override
  public BbPersistenceManager getXmlPersistenceManager() {
    // The XML manager is created on the first call and the same instance is returned afterwards.
    if (_pmXml == null) {
      try {
        _pmXml = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance());
      } catch (Exception exc) {
        throw new NestedRuntimeException("failure getXmlPersistenceManager", exc);
      }
    }
    return _pmXml;
  }
}
