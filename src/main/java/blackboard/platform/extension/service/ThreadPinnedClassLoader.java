package blackboard.platform.extension.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an extension instance from a plug-in so that each call on it runs with the thread's
 * context class loader set to the loader of the plug-in's class, and set back afterwards.
 */
public class ThreadPinnedClassLoader implements InvocationHandler
{
  private final Object _target;
  private final ClassLoader _loader;

  private ThreadPinnedClassLoader(Object target, ClassLoader loader)
  {
    _target = target;
    _loader = loader;
  }

  /**
   * Creates an instance of the class (public no-argument constructor). Where the extension point's
   * type is an interface, the instance is returned behind a proxy of that interface whose calls
   * run with the class's loader pinned to the thread; else the instance itself is returned.
   */
  public static Object getInstance(Class<?> pointType, Class<?> cls) throws Exception
  {
    Object target = cls.newInstance();
    // A class type cannot be proxied, so calls on it run with the caller's context loader.
    if (!pointType.isInterface())
    {
      return target;
    }
    ClassLoader loader = cls.getClassLoader();
    // The proxy is defined in the plug-in's loader, so pointType must be visible from that loader.
    return Proxy.newProxyInstance(loader, new Class<?>[] { pointType },
                                  new ThreadPinnedClassLoader(target, loader));
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    thread.setContextClassLoader(_loader);
    try
    {
      return method.invoke(_target, args);
    }
    catch (InvocationTargetException e)
    {
      // The target's own exception is rethrown, so callers never see InvocationTargetException.
      throw e.getCause();
    }
    finally
    {
      // The loader is restored in finally, even when the call throws, which keeps nested calls
      // balanced.
      thread.setContextClassLoader(previous);
    }
  }
}
