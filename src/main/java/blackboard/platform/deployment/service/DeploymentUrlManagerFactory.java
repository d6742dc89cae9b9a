/*
 * Selects the DeploymentUrlManager extension that handles the "Caliper" subsystem. The lookup
 * scans the extensions registered at the URL-manager extension point in iteration order. It
 * returns the first whose canHandle accepts the subsystem and throws RuntimeException when none
 * matches.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class DeploymentUrlManagerFactory
{
  private static final String EXTENSION_POINT = "blackboard.platform.deploymentUrlManager";

  public static DeploymentUrlManager getInstance()
  {
    return getInstance("Caliper");
  }
  
  private static DeploymentUrlManager getInstance(String subsystem)
  {
    Collection<DeploymentUrlManager> extensions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
      
    for (DeploymentUrlManager extension : extensions)
    {
      if (extension.canHandle(subsystem))
      {
        return extension;
      }
    }
    
    throw new RuntimeException("Could not find appropriate list generator for subsystem: " + subsystem);
  }
}
