package blackboard.platform.extension.impl;

import blackboard.platform.extension.Module;

import java.util.Map;

/**
 * Module interface for internal use.
 * 
 */
public interface ModuleDefinition extends Module
{
  /**
   * Gets a mapping of module-specific extension point identifiers and
   * extensions registered to this module. This method must be able to return a
   * map of ALL extensions registered to this module.
   * 
   * @return mapping of ALL extensions registered to this module.
   */
  public Map<String, ExtensionDefinition> getExtensions();

  /**
   * Gets a mapping of module-specific extension point identifiers and
   * extension points registered to this module. This method must be able to
   * return a map of ALL extension points registered to this module.
   * 
   * @return mapping of ALL extension points registered to this module.
   */
  public Map<String, ExtensionPointDefinition> getExtensionPoints();

}
