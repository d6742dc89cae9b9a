package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.Module;

import java.util.Collection;

/**
 * Provides the necessary functionality to manage the extension contributions
 * and the contributions that are programming against those contributions.
 * <p>
 * A {@link Module} has one or more {@link Extension}s. Typically these extensions program against {@link ExtensionPoint}s, but this isn't necessary. All contribution types are registered under the module.
 * <p>
 * Extension contributions are registered to extension points. After being registered, the contributions can be invoked.
 */
public interface ExtensionManager
{
  /**
   * Gets the specified module. If the module does not exist, null is returned.
   * 
   * @param namespace The namespace of the module.
   * @return The module, or null if the module does not exist.
   */
  public Module getModule(String namespace);

  /**
   * Gets all of the extensions contributing functionality for the specified
   * extension point.
   * 
   * @param extensionPointIdentifier The unique extension point identifier.
   * @return The collection of extensions. This will always return a non-null
   *         value.
   */
  public Collection<Extension> getExtensions(String extensionPointIdentifier);

  /**
   * Gets a particular extension point.
   * 
   * @param uniqueId The unique extension point identifier.
   * @return The specified extension point, or null if not found.
   */
  public ExtensionPoint getExtensionPoint(String uniqueId);

  /**
   * Gets a particular extension.
   * 
   * @param uniqueId The unique extension identifier.
   * @return The specified extension, or null if not found.
   */
  public Extension getExtension(String uniqueId);

  /**
   * Registers a new module with this extension manager instance. Any previous
   * module with the same namespace will be removed.
   * 
   * @param m The module to add.
   */
  public void addModule(ModuleDefinition m);
}
