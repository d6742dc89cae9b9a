/*
 * Names the bean property keys of a deployment contact: the deployment it belongs to and its user.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.IdentifiableDef;

public interface DeploymentContactDef extends IdentifiableDef
{
    public static final String DEPLOYMENT_ID = "deploymentId";
    public static final String USER_ID = "userId";
}
