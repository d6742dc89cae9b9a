/*
 * Writes and deletes ModuleLmsIntegration records through the shared annotation-built map. Each
 * method works against the same table mapping, so the records it touches match those described by
 * ModuleLmsIntegrationDbMap.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbPersister;

public class ModuleLmsIntegrationDbPersisterImpl extends NewBaseDbPersister<ModuleLmsIntegration>
    implements ModuleLmsIntegrationDbPersister
{
  public ModuleLmsIntegrationDbPersisterImpl()
  {
    super(false);
  }

  public void persist(ModuleLmsIntegration integration) throws ValidationException, PersistenceException
  {
    // Delegates insert-or-update handling to the base persister, using the shared map to bind the
    // object's fields to columns.
    super.doPersist(ModuleLmsIntegrationDbMap.MAP, integration, null);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Targets only the row whose "id" property equals the given key.
    DeleteByIdQuery query = new DeleteByIdQuery(ModuleLmsIntegrationDbMap.MAP, "id", id);
    runQuery(query, null);
  }

  public void deleteByIntegrationId(Id id)
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ModuleLmsIntegrationDbMap.MAP);
    // The filter uses the link's integration column, so it matches every module row tied to that
    // integration.
    query.addWhere(ModuleLmsIntegrationDef.LMS_INTEGRATION_ID, id);
  }
}
