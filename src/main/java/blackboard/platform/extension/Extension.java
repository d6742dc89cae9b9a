package blackboard.platform.extension;

import java.util.Properties;

/**
 * An extension allows developers to configure and add new behavior to the
 * platform.
 */
public interface Extension extends ModuleContribution
{
  /**
   * Gets the extension point which defines this extension.
   * 
   * @return The extension point.
   */
  public ExtensionPoint getExtensionPoint();

  /**
   * Instantiates a new instance of this extension.
   * 
   * @return A new instance of this extension.
   * @throws ExtensionInstantiationException If the extension could not be
   *         instantiated.
   */
  public Object newInstance() throws ExtensionInstantiationException;

  /**
   * Gets additional properties set for this extension.
   * 
   * @return A collection of extension properties.
   */
  public Properties getProperties();

  /**
   * True if the extension is added to the system from a plugin, false otherwise.
   * 
   * @return isFromPlugin
   */
  public boolean isFromPlugin();
}
