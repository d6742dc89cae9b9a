/*
 * Extends the read-only integration manager with administrative operations: adding, editing and
 * removing integrations, replacing course-role mappings, and flushing a cache of integrations. The
 * add, remove, edit and role-mapping methods carry @Transaction, so a manager obtained through the
 * transaction proxy factory treats each as one unit. Removing an integration takes two separate
 * choices, one for its users and one for its courses, each picked from the nested enums.
 */
package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsCourseRoleMapping;
import blackboard.platform.integration.LmsIntegration;

import java.util.Collection;
import java.util.List;

public interface LmsIntegrationManagerEx extends LmsIntegrationManager
{
  /**
   * Chooses what removeIntegration does with users tied to the removed integration: convert them,
   * delete them, or leave them as they are.
   */
  public enum RemoveIntegrationUsers
  {
    ConvertUsers,
    DeleteUsers,
    IgnoreUsers
  }

  /**
   * The same three choices as for users, applied to the integration's courses.
   */
  public enum RemoveIntegrationCourses
  {
    ConvertCourses,
    DeleteCourses,
    IgnoreCourses
  }

  public boolean isSystemIntegrated() throws PersistenceException;

  public LmsIntegration getIntegrationByIdWithoutDataSourceInfo(Id integrationId) throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getIntegrationByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Declares no checked exception, unlike the other lookups, so persistence failures cannot reach
   * callers as PersistenceException.
   */
  public List<LmsIntegration> getIntegrationsByConnectorType(String connectorType);

  /**
   *
   * @param integration
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void addIntegration(LmsIntegration integration) throws PersistenceException,
                                                              ValidationException;

  /**
   *
   * @param integrationId
   * @throws PersistenceException
   * @throws IntegrationException
   */
  @Transaction
  public void removeIntegration(Id integrationId,
                                LmsIntegrationManagerEx.RemoveIntegrationUsers removeUsers,
                                LmsIntegrationManagerEx.RemoveIntegrationCourses removeCourses) throws PersistenceException,
                                                                                                      IntegrationException;

  /**
   *
   * @param integration
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void editIntegration(LmsIntegration integration) throws PersistenceException, ValidationException;

  /**
   *
   * @param lmsIntegrationId
   * @param mappings
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void setCourseRoleMappings(Id lmsIntegrationId,
                                           List<LmsCourseRoleMapping> mappings) throws PersistenceException,
                                                                                       ValidationException;

  public void flushIntegrationCache();

  public Collection<IntegrationEventListener> getEventListeners();

}
