/*
 * Backs extension lookup and runtime registration with an ExtensionManager. Lookups resolve a
 * point or an extension and ask each Extension for an instance. They keep only instances
 * assignable to the point's declared type and log a warning for the rest. Registration puts
 * ExtensionPointImpl and SingletonExtensionImpl entries into ModuleImpl maps. Plugin registrations
 * load classes through an ExtensionClassLoader cached per plugin id, so a plugin's points and
 * extensions share one loader until removePluginExtension drops it.
 */
package blackboard.platform.extension.service.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.impl.ExtensionDefinition;
import blackboard.platform.extension.impl.ExtensionImpl;
import blackboard.platform.extension.impl.ExtensionManager;
import blackboard.platform.extension.impl.ExtensionManagerImpl;
import blackboard.platform.extension.impl.ExtensionPointImpl;
import blackboard.platform.extension.impl.ModuleImpl;
import blackboard.platform.extension.impl.SimpleExtensionFactory;
import blackboard.platform.extension.impl.SingletonExtensionImpl;
import blackboard.platform.extension.service.ExtensionClassLoader;
import blackboard.platform.extension.service.ExtensionRegistry;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExtensionRegistryImpl implements ExtensionRegistry, ExtensionRegistryExtender
{

  private final Log _log = LogServiceFactory.getInstance();

  private final ExtensionManager _extensionManager;
  
  /**
   * Plugin id to loader. An entry is created on a plugin's first registration and reused by later
   * ones with the same id.
   */
  private final Map<String,ClassLoader> _pluginClassLoaders;

  public ExtensionRegistryImpl(final ExtensionManager extensionManager)
  {
    _extensionManager = extensionManager;
    _pluginClassLoaders = new HashMap<String,ClassLoader>();
  }

  /**
   * @see blackboard.platform.extension.service.ExtensionRegistry#getExtensions(java.lang.String)
   */
  public Collection getExtensions(final String extensionPointId)
  {
    // An unknown point yields an empty, immutable list rather than null.
    ExtensionPoint point = _extensionManager.getExtensionPoint(extensionPointId);
    if (point == null)
      return Collections.emptyList();
    Collection<Extension> extensions = point.getExtensions();
    ArrayList<Object> instances = new ArrayList<Object>(extensions.size());
    for (Extension ex : extensions)
    {
      Object instance = ex.newInstance();
      // The check uses the runtime class, so subclasses and implementations pass. A mismatch is
      // logged and skipped instead of failing the whole call.
      if (point.getExtensionType().isAssignableFrom(instance.getClass()))
        instances.add(instance);
      else
      {
        _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() + ") does not "
            + "implement expected extension point type " + point.getExtensionType().getName()
            + ".  Extension will not be available.");
      }

    }

    // The result can hold fewer elements than the point has extensions when some are skipped.
    return Collections.unmodifiableCollection(instances);
  }

  /**
   * Applies the same filtering as getExtensions but collects module identifiers. Every extension
   * is still instantiated so the type check can run.
   */
  public Collection<String> getModuleIdentifiers(String extensionPointId)
  {
    List<String> identifiers = new ArrayList<String>();
    ExtensionPoint point = _extensionManager.getExtensionPoint(extensionPointId);
    // For an unknown point, the new empty list is returned as is, so it stays modifiable.
    if (point == null)
      return identifiers;
    Collection<Extension> extensions = point.getExtensions();
    for (Extension ex : extensions)
    {
      Object instance = ex.newInstance();
      if (point.getExtensionType().isAssignableFrom(instance.getClass()))
        identifiers.add(ex.getModuleIdentifier());
      else
      {
        _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() + ") does not "
            + "implement expected extension point type " + point.getExtensionType().getName()
            + ".  Extension will not be available.");
      }

    }
    return Collections.unmodifiableCollection(identifiers);
  }

  /**
   * @see blackboard.platform.extension.service.ExtensionRegistry#getExtension(java.lang.String)
   */
  public Object getExtension(final String extensionId)
  {
    Extension ex = _extensionManager.getExtension(extensionId);
    // Both an unknown id and an instance that fails the type check below give null.
    if (ex == null)
      return null;
    Object instance = ex.newInstance();
    // No point id is passed in, so the type comes from the extension's own point.
    if (ex.getExtensionPoint().getExtensionType().isAssignableFrom(instance.getClass()))
      return instance;
    _log.logWarning("Extension " + instance.getClass().getName() + " (" + ex.getUniqueIdentifier() + ") does not "
        + "implement expected extension point type " + ex.getExtensionPoint().getExtensionType().getName()
        + ".  Extension will not be available.");
    return null;
  }

  /**
   * Registers an extension point type in a module and creates the module if the manager has none
   * by that name. Re-registering the same id with the same type name returns quietly; the same id
   * with a different type throws.
   */
  private void addExtensionPointClass(final String moduleName, final String id, final Class<?> clazz)
  {
    ModuleImpl module = (ModuleImpl) _extensionManager.getModule(moduleName);
    if (module == null)
    {
      synchronized(_extensionManager)
      {
        module = new ModuleImpl(moduleName);
        _extensionManager.addModule(module);
      }
    }
    ExtensionPointImpl exp = new ExtensionPointImpl(_extensionManager, module.getNamespace(), id, clazz);
    ExtensionPoint expImpl = module.getExtensionPoint(exp.getModuleIdentifier());
    if (expImpl != null)
    {
      // Types are compared by class name, so the same interface loaded by two different plugin
      // loaders still counts as a match.
      if (StringUtil.isEqual(expImpl.getExtensionType().getName(), exp.getExtensionType().getName()))
      {
        return;
      }
      else
      {
        // Mixed interfaces are not supported.
        throw new RuntimeException("Extension registration for mixed interfaces has occurred :" + id);
      }
    }
    synchronized(module)
    {
      module.getExtensionPoints().put(exp.getModuleIdentifier(), exp);
    }
  }
  
  /**
   * Builds an extension whose factory creates instances of clazz and records id, point, class name
   * and singleton flag in its config. It wraps the extension and stores it in the module. The
   * module must already be registered, because its namespace is read straight away.
   */
  private void addExtensionClass(final String moduleName, final String id, final String point, final Class<?> clazz, final String singleton, final boolean isFromPlugin)
  {
    ModuleImpl module = (ModuleImpl) _extensionManager.getModule(moduleName);
    Class<?> extensionClass = clazz;
    ExtensionFactory<Object> factory = new SimpleExtensionFactory(extensionClass);
    Properties config = new Properties();
    config.setProperty("id", id);
    config.setProperty("point", point);
    config.setProperty("class", clazz.getName());
    // Properties rejects null values, so singleton must not be null.
    config.setProperty("singleton", singleton);
    ExtensionDefinition ex = new ExtensionImpl(_extensionManager, module.getNamespace(), id, point, factory, config, isFromPlugin);
    // Every extension is wrapped here whatever the singleton value is; SingletonExtensionImpl
    // decides how that flag is used.
    ex = new SingletonExtensionImpl(ex);
    synchronized(module)
    {
      module.getExtensions().put(ex.getModuleIdentifier(), ex);
      _extensionManager.addModule(module);
    }
  }

  /**
   * Loads className with Class.forName and registers it with singleton "true", not as a plugin. A
   * missing class becomes an unchecked RuntimeException.
   */
  public void addExtension(final String moduleName, final String id, final String point, final String className)
  {
    Class<?> extensionClass = null;
    try
    {
      extensionClass = Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new RuntimeException(e);
    }
    addExtensionClass(moduleName, id, point, extensionClass, "true", false);
  }

  public void addPluginExtensionPoint(final String pid,final String webFolder,final String moduleName, final String id, final String className)
  {
    ClassLoader cl = null;
    // Once a pid has a loader, webFolder is ignored. A later call with a different folder still
    // loads from the first one.
    if (_pluginClassLoaders.containsKey(pid))
      cl = _pluginClassLoaders.get(pid);
    else
    {
      // The loader is created inside doPrivileged, so its creation runs with this code's
      // permissions under a security manager. Its parent is the current thread's context loader.
      cl = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>(){

        public ClassLoader run()
        {
          return new ExtensionClassLoader(Thread.currentThread().getContextClassLoader(), webFolder);
        }
        
      });
      synchronized(_pluginClassLoaders)
      {
        _pluginClassLoaders.put(pid, cl);
      }
    }
    Class<?> extensionPointClass = null;
    try
    {
      // Any Throwable during loading, linkage errors included, is rethrown wrapped in a
      // RuntimeException.
      extensionPointClass = cl.loadClass(className);
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    addExtensionPointClass(moduleName, id, extensionPointClass);
  }
  
  /**
   * Uses the same loader handling as addPluginExtensionPoint. It registers the class as coming
   * from a plugin, with the caller's singleton value.
   */
  public void addPluginExtension(final String pid, final String webFolder, final String moduleName, final String id, final String point, final String className, final String singleton)
  {
    ClassLoader cl = null;
    if (_pluginClassLoaders.containsKey(pid))
      cl = _pluginClassLoaders.get(pid);
    else
    {
      cl = AccessController.doPrivileged(new PrivilegedAction<ClassLoader>(){

        public ClassLoader run()
        {
          return new ExtensionClassLoader(Thread.currentThread().getContextClassLoader(), webFolder);
        }
        
      });
      synchronized(_pluginClassLoaders)
      {
        _pluginClassLoaders.put(pid, cl);
      }
    }
    Class<?> extensionClass = null;
    try
    {
      extensionClass = cl.loadClass(className);
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    addExtensionClass(moduleName, id, point, extensionClass, singleton, true);
  }
  

  /**
   * Removes the definition stored under id from the module's map and passes it to the manager for
   * removal, both under the map's lock. The module must exist, and the manager must be an
   * ExtensionManagerImpl for the cast to succeed.
   */
  public void removeExtension(final String moduleName, final String id)
  {
    ModuleImpl module = (ModuleImpl) _extensionManager.getModule(moduleName);
    Map<String, ExtensionDefinition> edMap = module.getExtensions();
    synchronized(edMap)
    {
      ExtensionDefinition ed = edMap.remove(id);
      ((ExtensionManagerImpl)_extensionManager).removeExtension(ed);
    }
  }
  
  /**
   * The cached loader is dropped first. The next registration under this pid builds a fresh
   * loader, even if other extensions of the plugin are still registered.
   */
  public void removePluginExtension(final String pid, final String moduleName, final String id)
  {
    synchronized(_pluginClassLoaders)
    {
      _pluginClassLoaders.remove(pid);
    }
    removeExtension(moduleName, id);
  }
}
