/*
 * Service contract that hands out persistence managers, one backed by the database and one by XML
 * storage, as a singleton platform service.
 */
package blackboard.platform.persistence;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

public interface PersistenceService extends CorePlatformService, SingletonService {
  public BbPersistenceManager getDbPersistenceManager();

  public BbPersistenceManager getXmlPersistenceManager();
}
