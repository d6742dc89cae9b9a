package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionPoint;

/**
 * ExtensionPoint interface for internal use.
 * 
 * @see ExtensionDefinition
 */
public interface ExtensionPointDefinition extends ExtensionPoint
{
}
