/*
 * Declares lookups on the records that link portal modules to LMS integrations: the full link for
 * one module, only the integration id for one module, or every link for an integration. The
 * Default factory resolves the implementation by the TYPE key.
 */
package blackboard.platform.integration.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.ModuleLmsIntegration;

import java.util.List;

public interface ModuleLmsIntegrationDbLoader extends Loader
{
  public static final String TYPE = "ModuleLmsIntegrationDbLoader";

  public static final DbLoaderFactory<ModuleLmsIntegrationDbLoader> Default = DbLoaderFactory.newInstance(ModuleLmsIntegrationDbLoader.class, TYPE);

  public ModuleLmsIntegration getModuleLmsIntegrationByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns only the id, for callers that need no other field of the link.
   */
  public Id getLmsIntegrationIdByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException;

  public List<ModuleLmsIntegration> getModuleLmsIntegrationsByIntegrationId(Id lmsIntegrationId) throws KeyNotFoundException, PersistenceException;
}
