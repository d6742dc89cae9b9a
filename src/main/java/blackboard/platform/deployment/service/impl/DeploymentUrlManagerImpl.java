/*
 * Builds links for a deployment by starting from a path and appending query parameters one at a
 * time through addParam, so the first parameter is joined with '?' and each later one with '&'.
 * Every deployment link starts from getSubmissionUrl, which adds the deployment id to the
 * instrument's submission path. The e-mail link then adds the response token through
 * prepareSubmissionUrl. Only the e-mail link and a forced course announcement link go through
 * UrlUtil.calculateFullUrl; the other links stay relative.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentUrlManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.util.UrlUtil;

/**
 * Links to the submission pages of the platform's own instruments ("Caliper"): the instrument's
 * submission path with the deployment id, and the response token for e-mailed links. Links sent
 * outside the platform (e-mail, external courses) are made absolute with the configured host.
 */
public class DeploymentUrlManagerImpl implements DeploymentUrlManager
{
  private static final String MANAGE_DEPLOYMENTS_PATH = "/webapps/caliper/execute/deployment/manageDeployments";

  public boolean canHandle(String subsystem)
  {
    // Only the Caliper subsystem key matches, and a null subsystem gives false because equals is
    // called on the constant.
    return InternalResponseManagerFactory.CALIPER_SUBSYSTEM.equals(subsystem);
  }

  public String prepareSubmissionUrl(Response response, String baseUrl)
  {
    return addParam(baseUrl, RESPONSE_TOKEN_PARAM, response.getToken());
  }

  public String getEmailUrl(Deployment deployment, Response response)
  {
    // The order is fixed: the deployment id first, then the response token, and the host is
    // prefixed only after every parameter is in place.
    return UrlUtil.calculateFullUrl(prepareSubmissionUrl(response, getSubmissionUrl(deployment)));
  }

  public String getCourseAnnouncementUrl(Deployment deployment, Id courseId, boolean forceActive)
  {
    String url = addParam(getSubmissionUrl(deployment), ANNOUNCEMENT_TYPE_PARAM, "course");
    url = addParam(url, "course_id", courseId.toExternalString());
    // forceActive selects an absolute link; otherwise the relative path with both parameters is
    // returned.
    return forceActive ? UrlUtil.calculateFullUrl(url) : url;
  }

  public String getSystemAnnouncementUrl(Deployment deployment)
  {
    return addParam(getSubmissionUrl(deployment), ANNOUNCEMENT_TYPE_PARAM, "system");
  }

  public String getManageDeploymentsUrl(Id contextId, DeployableInstrument deployableInstrument)
  {
    // The manage page path stays relative, and the instrument type key, instrument key and context
    // id are appended in that order.
    String url = addParam(MANAGE_DEPLOYMENTS_PATH, "instrumentType", deployableInstrument.getInstrumentType().getKey());
    url = addParam(url, "instrumentKey", deployableInstrument.getInstrumentKey());
    return addParam(url, "contextId", contextId.toExternalString());
  }

  private static String getSubmissionUrl(Deployment deployment)
  {
    String path = InstrumentUtils.getInstrumentforDeployment(deployment).getSubmissionPath(deployment);
    return addParam(path, DEPLOYMENT_TOKEN_PARAM, deployment.getId().toExternalString());
  }

  private static String addParam(String url, String name, String value)
  {
    // Only the value is encoded, not the name; e.g. "/a" with x=1 gives "/a?x=1", and adding y=2
    // then gives "/a?x=1&y=2".
    return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + UrlUtil.encodeUrl(value);
  }
}
