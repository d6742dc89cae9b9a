package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.impl.LmsUserConversionResult;
import blackboard.platform.log.Log;

import java.util.List;
import java.util.Set;

/**
 *
 * Interface which extends UserIntegrationManager 
 */
public interface  UserIntegrationManagerEx extends UserIntegrationManager
{
  
  /**
   * Converts the specified users.
   * 
   * @param usersToConvert
   * @param log
   * @param purgeUnmappedUsers
   * @return
   * @throws PersistenceException 
   */
  public Set<LmsUserConversionResult> convertUsers(Set<String> usersToConvert, Log log, boolean purgeUnmappedUsers) throws PersistenceException;

  /**
   * Gets the number of users which are owned by the passed in integration id
   *
   * @param lmsIntegrationId integration id
   * @return number of users located in the integration
   */
  public int getNumberOfIntegratedUsers(Id lmsIntegrationId) throws PersistenceException;

  /**
   *
   * @param lmsIntegrationId
   * @return
   * @throws PersistenceException
   */
  public int getNumberOfIntegrationSpecificUsers(Id lmsIntegrationId) throws PersistenceException;

  /**
   * Sets the user specific lms attributes for a specific lms integration
   *
   * @param userId user id
   * @param lmsIntegrationId  lms integration id
   * @param lmsUsername lms username
   * @param collaborateSourcedid collaborate sourced id
   * @param lmsAdministrator should the user get the lms admin role?
   */
  public void setLmsUserAttributes(Id userId, Id lmsIntegrationId, String lmsUsername,
      String collaborateSourcedid, String lmsAdministrator)
    throws KeyNotFoundException, ValidationException, PersistenceException;

  /**
   * Gets the integration id for the integration with the highest priority in which the user is located. If the user
   * is not located in an integration the method will throw a KeyNotFoundExcpetion.
   *
   * @param userId user id
   * @return integration id of the integration that should be accessed with highest priority
   */
  public Id getUsersHighestPriorityLmsIntegrationId(Id userId) throws KeyNotFoundException,
                                                                             PersistenceException;

  /**
   *
   * @param userId
   * @param publishedOnly
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Id> getAllIntegrationIdsByUserId(Id userId, boolean publishedOnly)
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Gets all the integration user entries for a specified user id.
   * @param userId user id users integration id
   * @param publishedOnly should the results only include the published integrations?
   * @return UserLmsIntegration matching the criteria
   * @throws KeyNotFoundException if the method can't find the user in any of the integrations
   * @throws PersistenceException
   */
  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId,
                                                              boolean publishedOnly)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Checks to see if any users have been claimed by a the specified integration
   * @param lmsIntegrationId
   * @return
   * @throws PersistenceException
   *
   */
  public boolean areUsersOwnedByIntegration(Id lmsIntegrationId) throws PersistenceException;
  
  /**
   * Gets the user associated to the integration using the lms user id
   *
   * @param lmsIntegrationId integration id
   * @param lmsUsername lms user name
   * @return User found via lookup
   * @throws KeyNotFoundException if no user is found
   * @throws PersistenceException
   */
  public User getUserByLmsUsername(Id lmsIntegrationId, String lmsUsername)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Gets a list of integrations that have the specified lms id in them
   * @param sourcedId lms id
   * @param connectorType the type of connector
   * @return LmsIntegrations
   * @throws KeyNotFoundException when no integrations found
   * @throws PersistenceException
   */
  public List<LmsIntegration> getIntegrationsByUsersSourcedId(String sourcedId, String connectorType) throws KeyNotFoundException, PersistenceException;

  /**
   * Gets the users sourcedid for a specific integrations 
   * @param sourcedid the integration's sourcedid
   * @param connectorType the type of connector
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String sourcedid, String connectorType) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Gets the higest priority integration associated with a users has.
   * 
   * @param userId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public LmsIntegration getUsersHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException,
                                                                                 PersistenceException;
  
   /**
   * Get all bb users that are associated with passed integration
   * 
   * @param integrationId
   * @return
   * @throws PersistenceException
   */
  public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id integrationId)
    throws PersistenceException;
  
  /**
   * Reports whether the user's primary role is the role tied to the given integration.
   */
  public boolean isUserPrimaryRoleLmsIntegrationRole(Id userId, LmsIntegration lmsIntegration) throws KeyNotFoundException, PersistenceException;

  /**
   * Gives the user the primary role associated with the integration.
   */
  public void addPrimaryIntegrationRole(User user, LmsIntegration integration);
  
  /**
   * Gives the user the secondary integration role; no integration is passed.
   */
  public void addSecondaryIntegrationRole(User user);
  
  /**
   * Refreshes data source and integration role for the users of the given integration.
   */
  public void updateUserDataSourceAndIntegrationRole(LmsIntegration integration);
}
