package blackboard.platform.deployment.service;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;

import java.util.Set;

/**
 * Manages the contact usernames of deployments.
 */
public interface DeploymentContactManager
{
  /**
   * Returns the contact usernames for the given deployment
   * 
   * @param deployment
   * @return
   * @throws PersistenceException
   */
  Set<String> getContactUsernames(Deployment deployment) throws PersistenceException;
  
  /**
   * Saves the given contact usernames for the given deployment
   * 
   * @param deployment
   * @param contactUsernames
   * @throws PersistenceException
   * @throws ValidationException
   */
  void saveContactUsernames(Deployment deployment, Set<String> contactUsernames) throws PersistenceException, ValidationException;
}
