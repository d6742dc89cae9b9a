package blackboard.platform.extension;

import java.util.Collection;

/**
 * An extension point is simply a point in the system where one or more
 * extensions contribute functionality back to the parent system. Extension
 * points define the interface for their extensions.
 */
public interface ExtensionPoint extends ModuleContribution
{
  /**
   * Gets all of the extensions registered to this extension point.
   * 
   * @return An collection of {@link Extension}s.
   */
  public Collection<Extension> getExtensions();

  /**
   * Gets the type of extension supported by this extension point.
   * 
   * @return The type.
   */
  public Class<?> getExtensionType();
}
