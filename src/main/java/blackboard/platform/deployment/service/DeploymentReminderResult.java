/*
 * Immutable record of how sending a reminder for one deployment ended: a status, the deployment, a
 * recipient count, an exception and a report. Two constructors split the cases. The count-based
 * one leaves the exception null, and the exception-based one fixes the recipient count at zero.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentReport;

/**
 * Result of sending a reminder for a deployment
 */
public class DeploymentReminderResult
{
  public enum Status {ExceptionEncountered, FatalError, NoPendingResponses, NotDeployed, Success}
  
  private final Status _status;
  private final Deployment _deployment;
  private final int _recipientCount;
  private final Exception _exception;
  private final DeploymentReport _deploymentReport;
  
  public DeploymentReminderResult(Status status, Deployment deployment, 
    int recipientCount, DeploymentReport deploymentReport)
  {
    _status = status;
    _deployment = deployment;
    _recipientCount = recipientCount;
    _deploymentReport = deploymentReport;
    _exception = null;
  }
  
  public DeploymentReminderResult(Status status, Deployment deployment, Exception ex, DeploymentReport deploymentReport)
  {
    _status = status;
    _deployment = deployment;
    _recipientCount = 0;
    _deploymentReport = deploymentReport;
    _exception = ex;
  }
  
  public Status getStatus()
  {
    return _status;
  }

  public Deployment getDeployment()
  {
    return _deployment;
  }
  
  /**
   * Always zero when the result was built with the exception-taking constructor.
   */
  public int getRecipientCount()
  {
    return _recipientCount;
  }

  /**
   * Always null when the result was built with the recipient-count constructor.
   */
  public Exception getException()
  {
    return _exception;
  }
  
  public DeploymentReport getDeploymentReport()
  {
    return _deploymentReport;
  }
}
