package blackboard.platform.deployment.service.internal;

import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;

import java.util.List;

/**
 * This is the API allowing control over deployments of instruments.
 * This just adds a few methods to those in DeploymentManager
 *
 */
public interface InternalDeploymentManager extends DeploymentManager
{
   /**
    * Adds create and update operations that are not on the public DeploymentManager.
    */
   void createDeployment(Deployment deployment);

   void updateDeployment(Deployment deployment);

   @Override
   void removeDeployment(Id deploymentId);

   /**
    * Starts the given deployment
    *
    * @return a DeploymentReport for the started deployment
    */
   DeploymentReport startDeployment(Id deploymentId);

   void stopDeployment(Id deploymentId);

   /**
    * Adds responses to an existing deployment
    *
    * @return a DeploymentReport with any errors that might have occurred from creating additional responses
    */
   DeploymentReport addDeploymentResponses(Id deploymentId);

   Deployment copyDeployment(Id deploymentId);

   /**
    * Gets child deployments.
    *
    * @return a list of all child deployments for the given deploymentId
    */
   List<Deployment> getChildDeployments(Id deploymentId);
}
