package blackboard.platform.security;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an implementation in a proxy of its interface that enforces the {@link CheckEntitlements} annotations
 * on the interface's methods before each call: all the listed entitlements, or any one of them with any=true.
 */
public class SecureInterfaceFactory
{
  public static Object getInstance(Class<?> iface, final Object impl)
  {
    // Only iface's methods are proxied, and only their annotations are read; annotations on impl's
    // class have no effect.
    return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler()
    {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
        CheckEntitlements check = method.getAnnotation(CheckEntitlements.class);
        if (check != null)
        {
          if (check.any())
          {
            if (!SecurityUtil.userHasAnyEntitlements(check.value()))
            {
              // None is held, so checking the first listed one raises the usual entitlement
              // failure.
              SecurityUtil.checkEntitlement(check.value()[0]);
            }
          }
          else
          {
            for (String uid : check.value())
            {
              SecurityUtil.checkEntitlement(uid);
            }
          }
        }
        try
        {
          return method.invoke(impl, args);
        }
        catch (InvocationTargetException e)
        {
          // Unwrapped, so callers see the implementation's own exception and not the reflection
          // wrapper.
          throw e.getCause();
        }
      }
    });
  }
}
