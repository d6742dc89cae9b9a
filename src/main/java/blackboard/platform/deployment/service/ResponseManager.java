package blackboard.platform.deployment.service;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;

import java.sql.Connection;
import java.util.List;

/**
 * Response operations shared across instrument types; implementations are chosen by subsystem
 * through canHandle, and the overloads taking a Connection run on the caller's connection.
 */
public interface ResponseManager
{
  /**
   * Results of validating the given response.
   */
  public static enum ValidationResult {Success,DeploymentUnavailable,DeploymentEnded,ResponseUnavailable,ResponseClosed,InvalidInstrument}
  /**
   * Outcome of registering a response: Success, the response already closed, or the response not
   * valid.
   */
  public static enum RegistrationResult {Success,ResponseClosedFailure,InvalidResponse}
  
  /**
   * Returns the response with the given id
   * 
   * @param responseId the id for the response to retrieve
   */
  Response getResponse(Id responseId) throws ResponseException;
  
  /**
   * Gets the response for the given key.
   * 
   * @param responseKey the response to get
   * @param conn the connection
   * @return the response
   */
  Response getResponse(String responseKey, Connection conn) throws ResponseException;
  
  /**
   * Gets responses for the given deployment in the supplied status
   * 
   * @param deploymentId the deployment whose responses should be retrieved
   * @param status the response status
   * @param conn the connection
   */
  List<Response> getResponses(Id deploymentId, Response.Status status, Connection conn);
  
  /**
   * Registers the given response, using the given connection.
   * 
   * @param response the response to register
   * @param conn the connection
   * @return whether or not the user was registered
   */
  RegistrationResult registerResponse(Response response, Connection conn);
  
  /**
   * Registers the response with the given id.
   * 
   * @param responseId the id of the response to register
   * @return whether or not the user was registered
   */
  RegistrationResult registerResponse(Id responseId);
  
  /**
   * Registers the response with the given id, using the given connection.
   * 
   * @param responseId the id of the response to register
   * @param conn the connection
   * @return whether or not the user was registered
   */
  RegistrationResult registerResponse(Id responseId, Connection conn);

  /**
   * Validates that the given response is ready to be submitted and can be
   * displayed
   * 
   * @param response the response
   * @param conn the connection
   */
  ValidationResult validateResponse(Response response, Connection conn);
  
  /**
   * Validates that the given response is ready to be submitted and can be
   * displayed
   * 
   * @param response the response
   */
  ValidationResult validateResponse(Response response);
  
  /**
   * Returns the courses associated with the deployment.
   * 
   * @param deployment the deployment whose courses should be retrieved
   * @param conn the connection
   * @return a list of associated courses
   */
  List<Course> getAssociatedCourses(Deployment deployment, Connection conn) throws ResponseException;
  
  /**
   * Returns true if this manager handles the given subsystem
   * 
   * @param subsystem
   * @return
   */
  boolean canHandle(String subsystem);
}
