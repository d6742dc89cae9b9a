/*
 * Picks a DeploymentListAutoGenerator from the extensions registered at one extension point. The
 * public entry point always asks for the "Caliper" subsystem. The private lookup walks the
 * extensions in the collection's iteration order and returns the first whose canHandle accepts the
 * subsystem. It throws RuntimeException when none does.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class DeploymentListAutoGeneratorFactory
{
  private static final String EXTENSION_POINT = "blackboard.platform.deploymentListAutoGenerator";

  public static DeploymentListAutoGenerator getInstance()
  {
    return getInstance("Caliper");
  }
  
  private static DeploymentListAutoGenerator getInstance(String subsystem)
  {
    Collection<DeploymentListAutoGenerator> extensions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
      
    for (DeploymentListAutoGenerator listGenerator : extensions)
    {
      if (listGenerator.canHandle(subsystem))
      {
        return listGenerator;
      }
    }
    
    throw new RuntimeException("Could not find appropriate list generator for subsystem: " + subsystem);
  }
}
