/*
 * A platform service that builds the extension registry at init and then forwards every call to
 * it. serviceInit parses every readable file ending in -module.xml in the configured module
 * directory. One SAX parser and one ModuleXmlContentHandler fill a single ExtensionManagerImpl,
 * which is then wrapped in an ExtensionRegistryImpl. Lookup and registration methods delegate to
 * _extensionRegistry, so serviceInit must have completed first.
 */
package blackboard.platform.extension.service.impl;

import blackboard.base.InitializationException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.impl.ExtensionManagerImpl;
import blackboard.platform.extension.impl.ModuleXmlContentHandler;
import blackboard.platform.extension.service.ExtensionRegistry;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ExtensionRegistryService implements ExtensionRegistry, CorePlatformService, SingletonService
{

  /**
   * Prefix for this service's configuration keys; MODULE_DIRECTORY appends "moduledir" to it.
   */
  private static final String SERVICE_PARAM_PREFIX = "blackboard.service.extension.param.";

  protected static final String MODULE_DIRECTORY = SERVICE_PARAM_PREFIX + "moduledir";

  /**
   * Stays null until serviceInit succeeds, and is set only after every module file has parsed.
   */
  protected ExtensionRegistry _extensionRegistry;

  public ExtensionRegistryService()
  {
  }

  private static final class ModuleFilter implements FileFilter
  {
    public boolean accept(final File pathname)
    {
      // Accepts regular, readable files such as core-module.xml; directories and unreadable files
      // are skipped.
      return pathname.isFile() && pathname.canRead() && pathname.getName().endsWith("-module.xml");
    }
  }

  public void serviceInit(final ConfigurationService config) throws InitializationException
  {
    // One manager collects the contents of all module files.
    ExtensionManagerImpl extensionManager = new ExtensionManagerImpl();
    try
    {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // module files must not pull in external entities
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = parserFactory.newSAXParser();
      ModuleXmlContentHandler handler = new ModuleXmlContentHandler(extensionManager);
      // The directory name comes from the MODULE_DIRECTORY property and is resolved against
      // getBlackboardDir.
      File dir = new File(config.getBlackboardDir(), config.getBbProperty(MODULE_DIRECTORY));
      File[] moduleFiles = dir.listFiles(new ModuleFilter());
      // Files are parsed in the order listFiles returns, which java.io.File does not guarantee to
      // be sorted.
      for (File moduleFile : moduleFiles)
      {
        parser.parse(moduleFile, handler);
        // The parser is reset between files so each parse starts clean, while the shared handler
        // keeps adding to the same manager.
        parser.reset();
      }
    }
    catch (Exception err)
    {
      // Any failure, including a parse error in a single file, aborts init and leaves
      // _extensionRegistry unset.
      throw new InitializationException(err);
    }

    _extensionRegistry = new ExtensionRegistryImpl(extensionManager);
  }

  public Class<?> getServiceInterface()
  {
    // Registering under ExtensionRegistry is what lets ExtensionRegistryFactory's lookup find this
    // service.
    return ExtensionRegistry.class;
  }

  public void serviceShutdown()
  {
  }

  public void serviceStartup()
  {
  }

  /**
   * @see blackboard.platform.extension.service.ExtensionRegistry#getExtensions(java.lang.String)
   */
  public Collection getExtensions(final String extensionPointId)
  {
    return _extensionRegistry.getExtensions(extensionPointId);
  }

  /**
   * @see blackboard.platform.extension.service.ExtensionRegistry#getModuleIdentifiers(java.lang.String)
   */
  public Collection<String> getModuleIdentifiers(final String extensionPointId)
  {
    return _extensionRegistry.getModuleIdentifiers(extensionPointId);
  }

  /**
   * @see blackboard.platform.extension.service.ExtensionRegistry#getExtension(java.lang.String)
   */
  public Object getExtension(final String extensionId)
  {
    return _extensionRegistry.getExtension(extensionId);
  }

  /**
   * The registration methods depend on serviceInit storing an ExtensionRegistryImpl, which
   * implements ExtensionRegistryExtender and so satisfies this cast.
   */
  public void addExtension(final String moduleName, final String id, final String point, final String className)
  {
    ((ExtensionRegistryExtender) _extensionRegistry).addExtension(moduleName, id, point, className);
  }

  public void addPluginExtension(final String pid, final String webFolder, final String moduleName,
      final String id, final String point, final String className, final String singleton)
  {
    ((ExtensionRegistryExtender) _extensionRegistry).addPluginExtension(pid, webFolder, moduleName, id, point,
        className, singleton);
  }
  
  public void addPluginExtensionPoint(final String pid, final String webFolder, final String moduleName,
      final String id, final String className)
  {
    ((ExtensionRegistryExtender) _extensionRegistry).addPluginExtensionPoint(pid, webFolder, moduleName, id,
        className);
  }

  public void removeExtension(final String moduleName, final String id)
  {
    ((ExtensionRegistryExtender) _extensionRegistry).removeExtension(moduleName, id);
  }
 
  public void removePluginExtension(final String pid, final String moduleName, final String id)
  {
    ((ExtensionRegistryExtender) _extensionRegistry).removePluginExtension(pid, moduleName, id);
  }

}
