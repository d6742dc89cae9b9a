package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.Module;

import java.util.Properties;

/**
 * SingletonExtension
 * 
 * Delegates all methods through to the extension definition object that this
 * object wraps and instantiates. On instantiation, the extension will ask the delegate for an instance of the extension only if one doesn't already exist.
 * 
 */
public class SingletonExtensionImpl implements ExtensionDefinition
{
  private final ExtensionDefinition _delegate;

  /**
   * Cached first result; stays null if the delegate throws, so the next call retries.
   */
  private Object _singletonValue;

  public SingletonExtensionImpl(final ExtensionDefinition delegate)
  {
    super();

    _delegate = delegate;
  }

  @Override
  public ExtensionPoint getExtensionPoint()
  {
    return _delegate.getExtensionPoint();
  }

  @Override
  public String getExtensionPointIdentifier()
  {
    return _delegate.getExtensionPointIdentifier();
  }

  @Override
  public Module getModule()
  {
    return _delegate.getModule();
  }

  @Override
  public String getModuleIdentifier()
  {
    return _delegate.getModuleIdentifier();
  }

  @Override
  public String getUniqueIdentifier()
  {
    return _delegate.getUniqueIdentifier();
  }

  @Override
  public Properties getProperties()
  {
    return _delegate.getProperties();
  }

  @Override
  public synchronized Object newInstance() throws ExtensionInstantiationException
  {
    if (null == _singletonValue)
      _singletonValue = _delegate.newInstance();

    return _singletonValue;
  }

  @Override
  public boolean isFromPlugin()
  {
    return _delegate.isFromPlugin();
  }

}
