/*
 * Resolves a ResponseManager for a named subsystem from the extensions registered at one extension
 * point. It returns the first one, in iteration order, whose canHandle accepts the name.
 */
package blackboard.platform.deployment.service;

import blackboard.platform.deployment.ResponseException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Factory for the different response managers
 */
public class ResponseManagerFactory
{
  private static final String EXTENSION_POINT = "blackboard.platform.deploymentResponseManager";
  
  /**
   * Returns a response manager for the given subsystem
   * 
   * @param subsystem
   * @return
   */
  public static ResponseManager getInstance(String subsystem)
  {
    Collection<ResponseManager> extensions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
      
    for (ResponseManager extension : extensions)
    {
      if (extension.canHandle(subsystem))
      {
        return extension;
      }
    }
    
    // ResponseException is thrown here without a throws clause, so callers get an unchecked
    // failure when no manager matches.
    throw new ResponseException("Could not find appropriate response manager for subsystem: " + subsystem);
  }
}
