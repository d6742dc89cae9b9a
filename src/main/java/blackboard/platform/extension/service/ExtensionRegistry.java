/*
 * Read-only lookup of extension instances and module identifiers, by extension point id or
 * extension id.
 */
package blackboard.platform.extension.service;

import java.util.Collection;

public interface ExtensionRegistry {
	
	public Collection getExtensions(String extensionPointId);
	
	public Object getExtension(String extensionId);
	
	public Collection<String> getModuleIdentifiers(String extensionPointId);
	
}
