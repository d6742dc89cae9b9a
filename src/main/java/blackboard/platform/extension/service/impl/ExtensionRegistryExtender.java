/*
 * The registration side of the extension registry. It adds and removes extensions and extension
 * points at runtime, with plugin variants that load classes from a web folder tied to a plugin id.
 */
package blackboard.platform.extension.service.impl;

public interface ExtensionRegistryExtender
{

  void addExtension(final String moduleName, final String id, final String point, final String className);

  void addPluginExtensionPoint(final String pid,final String webFolder,final String moduleName, final String id, final String className);
  
  void addPluginExtension(final String pid, final String webFolder, final String moduleName, final String id, final String point, final String className, final String singleton);

  void removeExtension(final String moduleName, final String id);
  
  void removePluginExtension(final String pid,final String moduleName, final String id);
  

}
