/*
 * Loads ModuleLmsIntegration records by running a SimpleSelectQuery against
 * ModuleLmsIntegrationDbMap.MAP that filters on a single property. The two module-id methods run
 * the same query: one returns the whole record and the other only its LMS integration id. The
 * third method returns every record for one integration id as a list.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbLoader;

import java.util.List;

public class ModuleLmsIntegrationDbLoaderImpl extends NewBaseDbLoader<ModuleLmsIntegration> implements ModuleLmsIntegrationDbLoader
{
  @Override
  public ModuleLmsIntegration getModuleLmsIntegrationByModuleId(Id moduleId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);
    query.addWhere("moduleId", moduleId);
    return super.loadObject(query, null);
  }

  @Override
  public Id getLmsIntegrationIdByModuleId(Id moduleId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);
    query.addWhere("moduleId", moduleId);
    ModuleLmsIntegration moduleLmsIntegration = super.loadObject(query, null);
    // Same query as getModuleLmsIntegrationByModuleId; only the integration id of the loaded
    // record is returned.
    Id moduleLmsIntegrationId = moduleLmsIntegration.getLmsIntegrationId();

    return moduleLmsIntegrationId;
  }

  @Override
  public List<ModuleLmsIntegration> getModuleLmsIntegrationsByIntegrationId(Id integrationId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleLmsIntegrationDbMap.MAP);
    query.addWhere("lmsIntegrationId", integrationId);

    // Unlike the module-id lookups, this filter can match many records, so loadList is used
    // instead of loadObject.
    List<ModuleLmsIntegration> moduleIntegrationList = super.loadList(query, null);

    return moduleIntegrationList;
  }
}
