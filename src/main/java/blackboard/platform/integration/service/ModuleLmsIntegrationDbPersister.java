/*
 * Declares writes for module-to-integration link records: saving one link, deleting one by its own
 * id, or deleting every link of an integration at once. The Default factory resolves the
 * implementation by the TYPE key.
 */
package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.ModuleLmsIntegration;

public interface ModuleLmsIntegrationDbPersister extends Persister
{
  public static final String TYPE = "ModuleLmsIntegrationDbPersister";

  public static final DbPersisterFactory<ModuleLmsIntegrationDbPersister> Default = DbPersisterFactory.newInstance(ModuleLmsIntegrationDbPersister.class, TYPE);

  public void persist(ModuleLmsIntegration moduleLmsIntegration) throws ValidationException, PersistenceException;

  public void deleteById(Id moduleLmsIntegrationId) throws KeyNotFoundException, PersistenceException;

  /**
   * Takes the integration id, not a link id, so it clears all links belonging to that integration.
   */
  public void deleteByIntegrationId(Id lmsIntegrationId) throws KeyNotFoundException, PersistenceException;

}
