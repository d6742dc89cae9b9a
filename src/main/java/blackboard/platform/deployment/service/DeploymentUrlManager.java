/*
 * Builds the URLs the deployment subsystem hands out: submission links for responses, email links,
 * course and system announcement links, and the manage-deployments page for a context.
 * Implementations register as extensions and claim a subsystem through canHandle, which
 * DeploymentUrlManagerFactory uses to pick one.
 */
package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;

public interface DeploymentUrlManager
{
  static final String DEPLOYMENT_TOKEN_PARAM = "dId";
  static final String RESPONSE_TOKEN_PARAM = "rId";
  static final String ANNOUNCEMENT_TYPE_PARAM = "announcementType";
  
  String prepareSubmissionUrl(Response response, String baseUrl);
  
  String getEmailUrl(Deployment deployment, Response response);

  String getCourseAnnouncementUrl(Deployment deployment, Id courseId, boolean forceActive);
  
  String getSystemAnnouncementUrl(Deployment deployment);

  String getManageDeploymentsUrl(Id contextId, DeployableInstrument deployableInstrument);
  
  boolean canHandle(String subsystem);
}
