package blackboard.platform.integration.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.UserLmsIntegration;

import java.util.List;

/**
 * Interface to define the methods for a UserIntegrationManager
 */
public interface UserIntegrationManager
{
  /**
   * Checks to see if a specified user is owned by any LMS integrations
   *
   * @param userId user id
   * @return true if the user is located in an LMS
   * @throws IntegrationException
   */
  public boolean isUserOwnedByIntegration(Id userId) throws IntegrationException;

  /**
   * Checks to see if the user is part of one or more LMS integrations
   *
   * @param id user id
   * @return true if the user is located in at least one LMS integration
   * @throws IntegrationException
   */
  public boolean doesUserHaveIntegrations(Id id) throws IntegrationException;

  /**
   * Looks up a user's integration record using both the user's sourcedid and the course link
   * sourcedid within one integration.
   */
  public UserLmsIntegration getUserLmsIntegrationBySourcedid(Id lmsIntegrationId, String userSourcedidId,
      String glcSourcedidId) throws IntegrationException;

  /**
   * Returns the record tying one user to one integration.
   */
  public UserLmsIntegration getUserLmsIntegrationByUserId(Id userId, Id integrationId)
    throws IntegrationException;

  /**
   * Gets all the remote integrations for a user.  Does not include main.  The main integration
   * will always have priority 0.
   * @param userId user's id
   * @return List of UserLmsIntegration for secondary xy integrations
   * @throws IntegrationException
   */
  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId)
    throws IntegrationException;

  /**
   * Saves the UserLmsIntegration.
   * @param integration integration to save
   * @throws IntegrationException
   */
  public void saveUserIntegration(UserLmsIntegration integration) throws IntegrationException;

  /**
   * Removes a specified user from LMS.
   * @param userId user id
   * @param integrationId Id of the LMS from which the user will be removed
   * @param purgeData should the data be removed?
   * @throws IntegrationException
   */
  @Transaction
  public void removeUserFromLmsIntegration(Id userId, Id integrationId, boolean purgeData)
    throws IntegrationException;
}
