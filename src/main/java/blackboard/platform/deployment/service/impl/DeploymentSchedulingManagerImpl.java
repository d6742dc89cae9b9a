/*
 * Stops and starts deployments whose scheduled dates have come due, and mails a start or stop
 * notification for each outcome. runScheduledDeployments runs the stop pass before the start pass,
 * each in its own try, so a failure in one pass still lets the other run. Each deployment is
 * handled in its own try: on failure a failure notice is sent, and the matching scheduled date is
 * cleared and saved.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentSchedulingManager;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentMailUtil;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.deployment.service.internal.DeploymentStartStopNotification;
import blackboard.platform.deployment.service.internal.DeploymentStartStopNotification.Action;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * Implement the DeploymentSchedulingManager: stop or start a scheduled 
 * deployment, also send out notifications about stop/start.
 *
 */
public class DeploymentSchedulingManagerImpl implements DeploymentSchedulingManager
{

  @Override
  public void runScheduledDeployments()
  {
    try
    {
      stopScheduledDeployments();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception while stopping scheduled deployments", e);
    }

    try
    {
      startScheduledDeployments();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception while starting scheduled deployments", e);
    }
  }

  protected void stopScheduledDeployments() throws PersistenceException
  {
    DeploymentDbLoader deploymentLoader = DeploymentDbLoader.Default.getInstance();
    List<Deployment> deploymentsToStop = deploymentLoader.loadScheduledToStop();
    for(Deployment deployment : deploymentsToStop)
    {
      stopDeployment(deployment);
    }
  }

  private void stopDeployment(Deployment deployment)
  {
    InternalDeploymentManager deploymentMgr = getInternalDeploymentManager();
    try
    {
      // The success notice is sent only when stopDeployment returns without throwing.
      deploymentMgr.stopDeployment(deployment.getId());
      sendNotification(deployment, Action.Stop, true);
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to stop deployment", e);
      sendNotification(deployment, Action.Stop, false);
      // The scheduled end date is cleared and saved; updateDeployment here is not guarded, so an
      // exception from it leaves the loop and is caught by runScheduledDeployments, skipping the
      // rest of that pass.
      deployment.setScheduledEndDate(null);
      deploymentMgr.updateDeployment(deployment);
    }

  }

  protected void startScheduledDeployments() throws PersistenceException
  {
    DeploymentDbLoader deploymentLoader = DeploymentDbLoader.Default.getInstance();
    List<Deployment> deploymentsToStart = deploymentLoader.loadScheduledToStart();
    for(Deployment deployment : deploymentsToStart)
    {
      startDeployment(deployment);
    }
  }

  private void startDeployment(Deployment deployment)
  {
    InternalDeploymentManager deploymentMgr = getInternalDeploymentManager();
    try
    {
      DeploymentReport report = deploymentMgr.startDeployment(deployment.getId());
      // A start can fail without an exception; the notice then carries the report's success flag,
      // and the scheduled start date is left as it is.
      sendNotification(deployment, Action.Start, report.getIsSuccessfulDeployment());
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Failed to start deployment", e);
      sendNotification(deployment, Action.Start, false);
      // Mirrors the stop case, clearing the scheduled start date instead.
      deployment.setScheduledStartDate(null);
      deploymentMgr.updateDeployment(deployment);
    }
  }

  /**
   * Get the InternalDeploymentManager.
   * 
   * @return The internal deployment manager.
   */
  protected InternalDeploymentManager getInternalDeploymentManager()
  {
    // Protected so a subclass can supply a different internal deployment manager.
    return InternalDeploymentManagerFactory.getInstance();
  }
  
  private void sendNotification(Deployment deployment, Action action, boolean success)
  {
    DeploymentMailUtil.sendNotification(new DeploymentStartStopNotification(deployment, action, success));
  }
}
