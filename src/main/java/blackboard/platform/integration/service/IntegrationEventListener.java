package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;

/**
 * Both callbacks come before the delete or deintegration. An IntegrationException thrown here goes
 * back to the caller that is doing the removal.
 */
public interface IntegrationEventListener {
  
  public static final String EXTENSION_POINT = "blackboard.platform.integration.integrationEventListener";
  
  /**
   * Notify listeners that an integraion is about to be deleted.
   * @param integrationId the id of the integration about to removed.
   */
  void integrationDeleted(Id integrationId) throws IntegrationException;

  /**
   * Notify listeners that a user is about to be deintegrated.
   * @param userId The id of the the user being removed.
   */
  void userDeintegrated(Id userId) throws IntegrationException;
}
