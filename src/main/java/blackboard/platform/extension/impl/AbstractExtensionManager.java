/*
 * Resolves a unique identifier of the form namespace.moduleId by taking the part before the last
 * dot as the namespace, looking up that module through the subclass's getModule, and then asking
 * the module for the part after the dot.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.Module;

/**
 * Base logic for an {@link ExtensionManager}.
 * 
 */
public abstract class AbstractExtensionManager implements ExtensionManager
{
	@Override
	public ExtensionPoint getExtensionPoint(String uniqueId)
	{
		// Throws IllegalArgumentException for an id with no dot; for example, "a.b.c" gives
		// namespace "a.b" and module id "c".
		String namespace = ExtensionUtil.getNamespace(uniqueId);
		Module m = getModule(namespace);
		if (m == null)
		{
			return null;
		}
		String moduleId = ExtensionUtil.getModuleIdentifier(uniqueId);
		return m.getExtensionPoint(moduleId);
	}

	@Override
	public Extension getExtension(String uniqueId)
	{
		String namespace = ExtensionUtil.getNamespace(uniqueId);
		Module m = getModule(namespace);
		if (m == null)
		{
			return null;
		}
		String moduleId = ExtensionUtil.getModuleIdentifier(uniqueId);
		return m.getExtension(moduleId);
	}
}
