package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.security.Domain;
import blackboard.portal.data.Module;

import java.util.List;

/**
 *
 * Manager for taking care of dev details of tab and module creations for LMS integrations.
 *
 */
public interface LmsTabModuleManager
{

  /**
   * creates a new Tab
   *
   * @param name - New Tab's name
   * @param lmsIntegrationId - IntegrationId for which the new Tab has to be created
   * @param domain - Tab's Domain type
   * @return - Returns a new Tab
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Tab createTab(String name, Id lmsIntegrationId, Domain domain) throws ValidationException, PersistenceException;

  /**
   * Create new Modules.
   *
   * @param integration - LMS Integration details
   * @param domain - domain
   * @return - Returns a List of new Modules
   * @throws ValidationException
   * @throws PersistenceException
   */
  public List<Module> createModules(LmsIntegration integration, Domain domain) throws ValidationException, PersistenceException;

  /**
   * Creates new modules for an integration to the Administrator Tab (e.g., integration settings and tools)
   * and adds the specified course roles.
   *
   * @param integration
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void createAdminModules(LmsIntegration integration) throws ValidationException, PersistenceException;
  
  /**
   * Deletes the modules associated with this Tab also removes the references of modules from tab
   *
   * @param lmsTabId - Tab Id for which the associated Modules to be deleted
   * @throws PersistenceException
   */
  public void deleteModules(Id lmsTabId) throws PersistenceException;

  /**
   * Deletes the Tab with given id and checks and deletes any associated modules with given tab.
   *
   * @param lmsTabId - Tab Id which needs to be deleted
   * @throws PersistenceException
   */
  public void deleteTab(Id lmsTabId) throws PersistenceException;

  /**
   * Renames the Tab.
   *
   * @param lmsTabId - Tab Id which needs to be renamed
   * @param integrationTypeName - New name for the Tab and associated modules.
   * @throws PersistenceException
   */
  public void renameTab(Id lmsTabId, String integrationTypeName) throws PersistenceException;

  /**
   * Updates the modules associated to the Tab.
   *
   * @param integration - LMS integration details
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void updateModules(LmsIntegration integration) throws PersistenceException, ValidationException;

}
