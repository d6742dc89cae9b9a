package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;

import java.sql.Connection;
import java.util.List;

/**
 * Provides functionality that is only used in the deployment sub-system
 * across different instrument types.
 */
public interface InternalResponseManager extends ResponseManager
{
  /**
   * Creates a set of responses for the given deployment
   * 
   * @param deployment the deployment
   * @param extensionConn the extension connection
   */
  List<Response> createResponses(Deployment deployment, Connection extensionConn) throws ResponseException;
  
  /**
   * Creates a set of responses for users in distribution lists
   * 
   * @param deployment the deployment
   * @param listsToAdd the lists to add
   * @param listsToRemove the lists to remove
   * @param duplicateTolerance how should duplicates be handled between lists?
   * @param deploymentOptions the deployment options
   * @param extensionConn the extension connection
   */
  List<Response> createResponsesForAdvancedMLs(Deployment deployment, List<Id> listsToAdd, 
                                         List<Id> listsToRemove, DeployableInstrument.DuplicationTolerance duplicateTolerance, 
                                         DeployableInstrument.DeploymentOptions[] deploymentOptions, Connection extensionConn) throws ResponseException;
  
  /**
   * Creates a set of responses for users in email lists
   * 
   * @param deployment the deployment
   * @param listsToAdd the lists to add
   * @param listsToRemove the lists to remove
   * @param extensionConn the extension connection
   */
  List<Response> createResponsesForEMailMLs(Deployment deployment, List<Id> listsToAdd, 
                                  List<Id> listsToRemove, Connection extensionConn) throws ResponseException;
  
  /**
   * Updates the given response
   * 
   * @param response the response to update
   * @param extensionConn the extension connection
   */
  void updateResponse(Response response, Connection extensionConn) throws ResponseException;
  
  /**
   * Updates the inclusion of the given response.
   * 
   * @param response the response to update
   * @param included whether or not the response is included
   * @param extensionConn the extension connection
   */
  void updateResponseInclusionFlag(Response response, boolean included, Connection extensionConn) throws ResponseException;
  
  /**
   * Removes all responses for the given deployment
   * 
   * @param deployment the deployment whose responses are to be removed
   * @param extensionConn the extension connection
   */
  void deleteResponses(Deployment deployment, Connection extensionConn) throws ResponseException;
  
  /**
   * Removes unused responses of the given deployment
   * 
   * @param deploymentId the id of the deployment whose responses are to be removed
   * @param extensionConn the extension connection
   */
  void deleteUnusedResponses(Id deploymentId, Connection extensionConn) throws ResponseException;
}
