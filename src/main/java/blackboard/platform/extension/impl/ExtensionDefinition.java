package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;

/**
 * Interface for internal use with the extension framework.
 * <p>
 * This interface exists to bridge classes that are exposed as public APIs in
 * the Extension package with internal classes.
 * 
 */
public interface ExtensionDefinition extends Extension
{
  /**
   * Gets the unique identifier of the extension point to which this
   * extension belongs.
   * 
   * @return The extension point identifier.
   */
  public String getExtensionPointIdentifier();
}
