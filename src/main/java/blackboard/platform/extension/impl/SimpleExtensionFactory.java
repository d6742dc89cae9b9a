package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.service.ThreadPinnedClassLoader;

/**
 * A basic factory that instantiates {@link Extension} contributions from a
 * class using its public no-args constructor.
 * 
 */
public class SimpleExtensionFactory implements ExtensionFactory<Object>
{
  private final Class<?> _clazz;

  /**
   * Creates a new SimpleExtensionFactory
   * 
   * @param cls The class.
   */
  public SimpleExtensionFactory(Class<?> cls)
  {
    _clazz = cls;
  }

  @Override
  public Object newInstance(Extension ext) throws Exception
  {
    // Plugin extensions load through the point's type; the XML handler always passes false, so
    // parsed extensions take the direct path.
    if (ext.isFromPlugin())
    {
      ExtensionPoint extensionPoint = ext.getExtensionPoint();
      Class<?> pointType = extensionPoint.getExtensionType();
      return ThreadPinnedClassLoader.getInstance(pointType, _clazz);
    }
    // Needs an accessible no-args constructor; its failures are wrapped by
    // ExtensionImpl.newInstance.
    return _clazz.newInstance();
  }
}
