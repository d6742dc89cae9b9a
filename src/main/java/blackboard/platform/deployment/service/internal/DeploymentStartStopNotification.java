/*
 * Emails deployment contacts that a start or stop of the deployment succeeded or failed. Subject
 * and body come from one bundle, with keys built from the action and the success flag. The body
 * also carries the deployment name and an absolute link to the manage-deployments page for this
 * deployment.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.UrlUtil;

public class DeploymentStartStopNotification extends DeploymentNotification
{
    /**
     * Relative path; getUrl appends the query and makes it absolute with UrlUtil.calculateFullUrl.
     */
    private static final String MANAGE_DEPLOYMENTS_URL = "/webapps/caliper/execute/instrumentcore/manageDeployments";

    private final Action _action;
    private final boolean _success;
    private final BbResourceBundle _bundle;

    public DeploymentStartStopNotification(Deployment deployment, Action action, boolean success)
    {
        super(deployment);

        _action = action;
        _success = success;

        // The bundle is loaded once here and reused for the subject and every contact's body.
        _bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
    }

    @Override
    protected String getBody(DeploymentContact contact)
    {
        // The contact is not used, so every contact gets the same body.
        return _bundle.getString(_action.getBodyKey(_success), _deployment.getName(), getUrl());
    }

    private String getUrl()
    {
        // The deployment id goes into the query in its external string form.
        String queryString = "?dispatch=fromEmail&id=" + _deployment.getId().toExternalString();
        String relativeUrl = MANAGE_DEPLOYMENTS_URL + queryString;
        return UrlUtil.calculateFullUrl(relativeUrl);
    }

    @Override
    protected String getSubject()
    {
        return _bundle.getString(_action.getSubjectKey(_success), _deployment.getName());
    }

    public enum Action
    {
        Start("deployment.started.notification"),
        Stop("deployment.stopped.notification");

        private final String _prefix;

        Action(String prefix)
        {
            _prefix = prefix;
        }

        private String getKey(boolean success, String suffix)
        {
            // Example: Stop with success false and suffix "subject" gives
            // "deployment.stopped.notification.error.subject".
            return _prefix + (success ? ".success" : ".error") + "." + suffix;
        }

        private String getBodyKey(boolean success)
        {
            return getKey(success, "body");
        }

        private String getSubjectKey(boolean success)
        {
            return getKey(success, "subject");
        }
    }
}
