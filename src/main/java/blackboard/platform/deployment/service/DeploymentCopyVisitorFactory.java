/*
 * Collects every DeploymentCopyVisitor registered with the extension registry under one extension
 * point, so callers can run each visitor when copying deployments.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class DeploymentCopyVisitorFactory
{
  private static final String EXTENSION_POINT = "blackboard.platform.deploymentCopyVisitor";
  
  public static Collection<DeploymentCopyVisitor> getAll()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
  }
}
