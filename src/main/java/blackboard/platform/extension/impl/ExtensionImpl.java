package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.extension.ExtensionPoint;

import java.util.Properties;

/**
 * Implementation of {@link Extension}.
 * 
 */
public class ExtensionImpl extends AbstractModuleContribution implements ExtensionDefinition
{
  private final String _extensionPointId;
  private final ExtensionFactory<?> _extensionFactory;
  private final Properties _properties;
  private final boolean _isFromPlugin;

  /**
   * Creates a new ExtensionImpl.
   * 
   * @param manager The extension manager this extension is registered to.
   * @param namespace The namespace to which this extension is registered.
   * @param extensionIdentifier The module-specific identifier for this
   *        extension.
   * @param extensionPointId The extension point associated to this extension.
   * @param factory The factory methods responsible for creating a new instance
   *        of this extension.
   * @param properties Properties for this extension.
   */
  public ExtensionImpl(ExtensionManager manager, String namespace, String extensionIdentifier, String extensionPointId, ExtensionFactory<?> factory, Properties properties, boolean isFromPlugin)
  {
    super(manager, namespace, extensionIdentifier);
    _extensionPointId = extensionPointId;
    _extensionFactory = factory;
    _properties = properties;
    _isFromPlugin = isFromPlugin;
  }

  /**
   * Resolved by id on each call, so this returns null until the point's module is registered, and
   * points declared in another module work once that module loads.
   */
  @Override
  public ExtensionPoint getExtensionPoint()
  {
    return getExtensionManager().getExtensionPoint(_extensionPointId);
  }

  @Override
  public Object newInstance() throws ExtensionInstantiationException
  {
    try
    {
      // Passes this wrapper so the factory can read properties, plugin flag and extension point.
      return _extensionFactory.newInstance(this);
    }
    catch (ExtensionInstantiationException err)
    {
      // Rethrown as is so it is not wrapped a second time by the catch below.
      throw err;
    }
    catch (Exception err)
    {
      // Every checked or other runtime failure from the factory surfaces as
      // ExtensionInstantiationException.
      throw new ExtensionInstantiationException(err);
    }
  }

  @Override
  public Properties getProperties()
  {
    return _properties;
  }

  @Override
  public String getExtensionPointIdentifier()
  {
    return _extensionPointId;
  }

  @Override
  public boolean isFromPlugin()
  {
    return _isFromPlugin;
  }
}
