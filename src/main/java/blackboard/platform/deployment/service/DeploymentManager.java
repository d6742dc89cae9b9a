package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentDefSearch;
import blackboard.platform.deployment.service.impl.DeploymentException;

import java.util.List;

/**
 * Provides access to persisted deployments
 */
public interface DeploymentManager
{
  /**
   * Name of the parameter that is passed to deployment loading
   * methods that gives the instrument type
   */
  static final String INSTRUMENT_TYPE_PARAM = "instrumentType";
  
  /**
   * Name of the parameter that is passed to deployment loading
   * methods that gives the deployment collection key
   */
  static final String COLLECTION_KEY_PARAM = "collectionKey";
  
  /**
   * Loads a deployment by its id
   * 
   * @param id - the id of the deployment
   * @return the deployment, if it exists
   */
  Deployment getDeployment(Id id);
  
  /**
   * Loads a deployment
   * 
   * @param instrumentType
   * @param collectionKey
   * @param contextId
   * @return
   */
  Deployment getDeployment(String instrumentType, String collectionKey, Id contextId) throws DeploymentException;
  
  /**
   * Returns deployments of the given instrument type in the given context.
   * 
   * @param instrumentType
   * @param contextId
   * @return
   */
  List<Deployment> getDeployments(String instrumentType, Id contextId);
  
  /**
   * Returns the deployments matching the search criteria.
   *  
   * @param instrumentType
   * @param contextId
   * @param search
   * @return
   */
  List<Deployment> loadBySearch(String instrumentType, Id contextId, DeploymentDefSearch search);
  
  /**
   * Returns deployments in the given context.
   * 
   * @param contextId
   * @return
   */
  List<Deployment> getDeploymentsInContext(Id contextId);
  
  /**
   * Removes deployments from the given context.
   * 
   * @param contextId
   */
  void removeAllDeploymentsInContext(Id contextId);
  
  /**
   * Removes deployments in the given context for the given
   * instrument type.
   * 
   * @param instrumentType
   * @param contextId
   */
  void removeDeployments(String instrumentType, Id contextId);
  
  /**
   * Removes a deployment
   * 
   * @param deploymentId
   */
  void removeDeployment(Id deploymentId);
  
  /**
   * Moves deployments of the given type from the source context to the
   * target context
   * 
   * @param instrumentType
   * @param sourceContextId
   * @param targetContextId
   */
  void moveDeployments(String instrumentType, Id sourceContextId, Id targetContextId);
  
  /**
   * Creates a unique instrument key
   * 
   * @return
   */
  String createUniqueInstrumentKey();
}
