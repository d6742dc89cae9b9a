/*
 * Looks up the work context that a deployment belongs to, using the deployment's context id, and
 * returns that context's title, or an empty string when the lookup fails.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;

public class DeploymentUtils
{

    private static WorkContextInfo getWorkContext(Deployment deployment)
    throws PersistenceException
    {
        Id contextId = deployment.getContextId();
        WorkContextInfoDbLoader wLoader = WorkContextInfoDbLoader.Default.getInstance();
        return wLoader.loadById(contextId);
    }

    public static String getWorkContextTitle(Deployment deployment)
    {
        // Any failure is logged and turned into an empty string, including a failed load or a null
        // context (its getTitle call throws inside this try).
        try
        {
            WorkContextInfo info = getWorkContext(deployment);
            return info.getTitle();
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("cannot load title of the deployment workspace", e);
            return "";
        }
    }
}
