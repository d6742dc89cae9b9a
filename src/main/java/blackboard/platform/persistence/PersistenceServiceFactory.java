/*
 * Fetches the registered PersistenceService from BbServiceManager and returns it cast to the
 * interface, keeping no cache of its own.
 */
package blackboard.platform.persistence;

import blackboard.platform.BbServiceManager;

public class PersistenceServiceFactory {
  public static final PersistenceService getInstance() {
    PersistenceService service = (PersistenceService) BbServiceManager
        .safeLookupService(PersistenceService.class);
    return service;
  }
}
