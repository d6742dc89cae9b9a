package blackboard.platform.extension;

/**
 * A single unit of extension functionality. A module contains of one or more
 * related extension functions. A particular extension point or extension will
 * be registered to one and only one module.
 */
public interface Module
{
  /**
   * Gets the namespace for this module.
   * 
   * @return The namespace.
   */
  public String getNamespace();

  /**
   * Gets a particular extension point.
   * 
   * @param moduleIdentifier The module-specific extension point identifier.
   * @return The specified extension point, or null if not found.
   */
  public ExtensionPoint getExtensionPoint(String moduleIdentifier);

  /**
   * Gets a particular extension.
   * 
   * @param moduleIdentifier The module-specific extension identifier.
   * @return The specified extension, or null if not found.
   */
  public Extension getExtension(String moduleIdentifier);
}
