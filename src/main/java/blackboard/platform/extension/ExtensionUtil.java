package blackboard.platform.extension;

/**
 * Provides general helper methods for manipulating extension data.
 */
public final class ExtensionUtil
{
  private ExtensionUtil()
  {
    // static-only access
  }

  /**
   * Gets the module identifier for the unique extension or extension point
   * identifier.
   * 
   * @param uniqueId The unique extension or extension point identifier.
   * @return The module identifier.
   */
  public static final String getModuleIdentifier(String uniqueId)
  {
    // Splits at the last dot, so a namespace may contain dots but the module identifier may not:
    // "a.b.c" gives "c" here.
    int index = uniqueId.lastIndexOf('.');
    if (index == -1)
      throw new IllegalArgumentException("Unique id '" + uniqueId + "' is not properly formatted.");
    return uniqueId.substring(index + 1);
  }

  /**
   * Gets the module namespace for the unique extension or extension point
   * identifier.
   * 
   * @param uniqueId The unique extension or extension point identifier.
   * @return The namespace.
   */
  public static final String getNamespace(String uniqueId)
  {
    // Same split as getModuleIdentifier, so "a.b.c" gives namespace "a.b"; the two halves always
    // rejoin to the input.
    int index = uniqueId.lastIndexOf('.');
    if (index == -1)
      throw new IllegalArgumentException("Unique id '" + uniqueId + "' is not properly formatted.");
    return uniqueId.substring(0, index);
  }

  /**
   * Gets the unique extension or extension point identifier by concatenating
   * the namespace and moduleIdentifier.
   * 
   * @param namespace The namespace.
   * @param moduleIdentifier The module identifier.
   * @return The unique identifier.
   */
  public static final String getUniqueIdentifier(String namespace, String moduleIdentifier)
  {
    // Inverse of the two splitters only when moduleIdentifier has no dot; a dotted identifier
    // would be split elsewhere on lookup.
    return namespace + '.' + moduleIdentifier;
  }
}
