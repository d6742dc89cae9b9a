package blackboard.platform.extension;

/**
 * An extension factory is responsible for instantiating extension contributions
 * of a given extension.
 * <p>
 * Extension instantiation allows developers to create extensions using code
 * rather than simple Java types. If developers need more control over
 * initializing or describing an extension contribution, they should register a
 * factory for the extension rather than just use a simple class type.
 */

public interface ExtensionFactory<T>
{
  /**
   * Instantiates a new instance of the specified extension.
   * 
   * @param ext The extension definition to instantiate.
   * @return A new instances of the extension.
   * @throws Exception If the extension could not be instantiated.
   */
  public T newInstance(Extension ext) throws Exception;
}
