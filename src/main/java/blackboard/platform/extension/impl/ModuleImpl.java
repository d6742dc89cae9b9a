/*
 * Holds one module's namespace and two maps keyed by module-specific identifier, one for extension
 * points and one for extensions. Lookups read these maps directly, and the map getters return the
 * live maps, which callers such as the XML content handler fill in place.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link ModuleDefinition} implementation.
 * 
 */
public class ModuleImpl implements ModuleDefinition
{
  /**
   * Not final because setNamespace can change it, but contributions already built keep the
   * namespace string they were created with.
   */
  private String _namespace;
  private final Map<String, ExtensionPointDefinition> _extensionPoints;
  private final Map<String, ExtensionDefinition> _extensions;

  public ModuleImpl(String namespace)
  {
    _namespace = namespace;
    _extensionPoints = new HashMap<String, ExtensionPointDefinition>();
    _extensions = new HashMap<String, ExtensionDefinition>();
  }

  @Override
  public String getNamespace()
  {
    return _namespace;
  }

  /**
   * Sets the namespace for this module.
   * 
   * @param namespace The namespace to set.
   */
  public void setNamespace(String namespace)
  {
    _namespace = namespace;
  }

  @Override
  public ExtensionPoint getExtensionPoint(String moduleIdentifier)
  {
    return _extensionPoints.get(moduleIdentifier);
  }

  @Override
  public Extension getExtension(String moduleIdentifier)
  {
    return _extensions.get(moduleIdentifier);
  }

  @Override
  public Map<String, ExtensionPointDefinition> getExtensionPoints()
  {
    // Returns the live map rather than a copy, so puts made by callers change what
    // getExtensionPoint finds.
    return _extensionPoints;
  }

  @Override
  public Map<String, ExtensionDefinition> getExtensions()
  {
    return _extensions;
  }
}
