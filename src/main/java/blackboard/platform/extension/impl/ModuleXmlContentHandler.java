/*
 * Builds one module from a SAX parse of module XML and registers it with the extension manager
 * when the document ends. A module element creates the module, and each later extension-point or
 * extension element adds a contribution to it, keyed by id, if its class loads and passes the
 * license check. Otherwise the element is logged and skipped. An extension gets its factory either
 * from a named factory class or by wrapping a named class in SimpleExtensionFactory, and it may be
 * wrapped as a singleton. The module element must come before any contribution element, because
 * those elements read the current module.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ModuleXmlContentHandler extends DefaultHandler
{
  private final ExtensionManager _extensionManager;
  /**
   * The module under construction. It is set by the module element, read by later elements, and
   * cleared in endDocument after registration.
   */
  private ModuleImpl _module;

  private final Log _log;

  public ModuleXmlContentHandler(ExtensionManager extensionManager)
  {
    super();
    _log = LogServiceFactory.getInstance();
    _extensionManager = extensionManager;
  }

  /**
   * Checks to see if the specified class is licensed.
   * 
   * @param cls The class.
   * @return True if the class is licensed, false otherwise.
   */
  private boolean isLicensed(final Class<?> cls)
  {
    return LicenseManagerFactory.getInstance().isLicensed(cls);
  }

  @Override
  public void startElement(String uri, String localName, final String qName, final Attributes attributes)
  {
    if ("module".equals(qName))
    {
      // A second module element in the same document replaces the module under construction, and
      // the contributions gathered so far are not registered.
      _module = new ModuleImpl(attributes.getValue("namespace"));
    }
    else if ("extension-point".equals(qName))
    {
      try
      {
        // Only ClassNotFoundException is caught here; in that case the point is logged at debug
        // level and skipped.
        final Class<?> type = Class.forName(attributes.getValue("type"));
        // make sure this class is licensed before we add it
        if (isLicensed(type))
        {
          ExtensionPointImpl exp = new ExtensionPointImpl(_extensionManager, _module.getNamespace(),
              attributes.getValue("id"), type);
          _module.getExtensionPoints().put(exp.getModuleIdentifier(), exp);
        }
      }
      catch (ClassNotFoundException err)
      {
        _log.logDebug("Extension point type " + attributes.getValue("type") + " not found. " + "Extension point "
            + attributes.getValue("id") + " will not be registered: ", err);
      }
    }
    else if ("extension".equals(qName))
    {
      ExtensionFactory<?> factory = null;
      // Starts true, so a class that fails to load is reported only in the debug log and not as a
      // licensing skip; factory stays null in both cases.
      boolean licensed = true;
      // Check first to see if this is a factory. If not, fallback to class
      // property or just fail if no class property exists.
      final String factoryClassname = attributes.getValue("factory");

      // A factory attribute takes precedence, and the class attribute is read only when factory is
      // absent.
      if (null == factoryClassname)
      {
        final String className = attributes.getValue("class");
        try
        {
          final Class<?> extensionClass = Class.forName(className);
          if (isLicensed(extensionClass))
          {
            factory = new SimpleExtensionFactory(extensionClass);
          }
          else
          {
            licensed = false;
          }
        }
        catch (ClassNotFoundException err)
        {
          _log.logDebug("Extension point type " + className + " not found. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (ExceptionInInitializerError err)
        {
          _log.logDebug("Extension point type " + className + " failed to initialize properly. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (LinkageError err)
        {
          _log.logDebug("Extension point type " + className + " could not be linked with associated libraries. "
              + "Extension " + attributes.getValue("id") + " will not be registered: ", err);
        }
      }
      else
      {
        try
        {
          final Class<?> factoryClass = Class.forName(factoryClassname);
          if (isLicensed(factoryClass))
          {
            // Needs an accessible no-argument constructor. A class that does not implement
            // ExtensionFactory fails at this cast with ClassCastException.
            factory = (ExtensionFactory<?>) factoryClass.newInstance();
          }
          else
          {
            licensed = false;
          }
        }
        catch (ClassCastException err)
        {
          _log.logDebug("Extension factory type " + factoryClassname + " does not implement ExtensionFactory. "
              + "Extension " + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (ClassNotFoundException err)
        {
          _log.logDebug("Extension factory type " + factoryClassname + " not found. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (InstantiationException err)
        {
          _log.logDebug("Extension factory type " + factoryClassname + " could not be instantiated. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (IllegalAccessException err)
        {
          _log.logDebug("Extension factory type " + factoryClassname + " could not be instantiated. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (ExceptionInInitializerError err)
        {
          _log.logDebug("Extension point type " + factoryClassname + " failed to initialize properly. " + "Extension "
              + attributes.getValue("id") + " will not be registered: ", err);
        }
        catch (LinkageError err)
        {
          _log.logDebug("Extension point type " + factoryClassname + " could not be linked with associated libraries. "
              + "Extension " + attributes.getValue("id") + " will not be registered: ", err);
        }
      }

      if (!licensed)
      {
        _log.logInfo("Extension " + _module.getNamespace() + "." + attributes.getValue("id")
            + " will not be registered due to licensing.");
      }

      if (null != factory)
      {
        // Copies every attribute of the element into the extension's properties under its
        // qualified name, so id, point and any other attributes can be read later through
        // getProperties.
        final Properties config = new Properties();
        for (int i = 0; i < attributes.getLength(); i++)
        {
          config.setProperty(attributes.getQName(i), attributes.getValue(i));
        }
        // Unlike the other lookups, id and point are read with the element's namespace URI. The
        // isFromPlugin flag is false for every extension built here.
        ExtensionDefinition ex = new ExtensionImpl(_extensionManager, _module.getNamespace(), attributes.getValue(uri,
            "id"), attributes.getValue(uri, "point"), factory, config, false);
        // Boolean.valueOf returns true only for a case-insensitive "true"; a missing singleton
        // attribute gives false.
        if (Boolean.valueOf(attributes.getValue("singleton")))
        {
          ex = new SingletonExtensionImpl(ex);
        }
        // A later extension with the same id replaces the earlier one in the module map.
        _module.getExtensions().put(ex.getModuleIdentifier(), ex);
      }
    }
  }

  @Override
  public void endDocument()
  {
    // Contributions become visible to the manager only here, after the whole document is parsed,
    // and any earlier module with the same namespace is replaced.
    _extensionManager.addModule(_module);
    _module = null;
  }
}
