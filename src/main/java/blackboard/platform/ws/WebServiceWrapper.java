package blackboard.platform.ws;

import blackboard.platform.security.AccessException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Performs method validation and logging around web service calls. Method call logging occurs
 * before and after the original method call so that calls that time out while being processed can
 * be identified.
 */
public final class WebServiceWrapper implements InvocationHandler
  {
    /** Instance of the wrapped implementation class. */
    private final Object obj;

    private final String webservice;

    /**
     * Create an instance of the web service wrapper class.
     * 
     * @param obj
     *          - an instance of the object to be wrapped
     */
    public static Object newInstance(Object obj)
    {
      // The proxy implements only the interfaces declared directly on the wrapped object's own
      // class. Interfaces inherited from superclasses are not exposed.
      return Proxy.newProxyInstance(obj.getClass().getClassLoader(),
          obj.getClass().getInterfaces(), new WebServiceWrapper(obj));
    }

    /**
     * Create an instance of the web service wrapper class for a local call. The specified
     * webservice name will be set as the webservice being called, and a session is set up from
     * the current interactive context for each call.
     * 
     * @param obj
     *          - an instance of the object to be wrapped
     * @param webserviceName
     *          name of webservice being called
     */
    public static Object newInstanceForBuildingBlock(Object obj, String webserviceName)
    {
      return Proxy.newProxyInstance(obj.getClass().getClassLoader(),
          obj.getClass().getInterfaces(), new WebServiceWrapper(obj, webserviceName));
    }

    private WebServiceWrapper(Object obj)
    {
      this.obj = obj;
      this.webservice = null;
    }

    private WebServiceWrapper(Object obj, String webserviceName)
    {
      this.obj = obj;
      this.webservice = webserviceName;
    }

    /**
     * Records the method call signature and all arguments and validates the call. If validation
     * is successful, invokes the original method and returns that result
     * 
     * @param proxy
     *          - an instance of the proxy object used to invoke the original method
     * @param method
     *          - the method to invoke
     * @param args
     *          - the delivered argument values
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      Object result = null;
      Throwable failureException = null;

      try
      {
        /* If this is a local call, then set up the thread and session */
        if(webservice != null)
        {
          // Local calls are recorded as coming from the loopback address over https, so the
          // address and SSL rules are applied as for a local secure caller.
          boolean canContinue = AxisHelpers.saveContext(webservice, method.getName(), "127.0.0.1",
              "https");

          if(!canContinue)
          {
            AxisHelpers.throwWSException("WSFW003", "Invalid local webservice access to "
                + webservice + "." + method.getName());
          }

          // This runs after the context is saved, so the new session lands on the prepared thread
          // context. It returns without a session when no user is logged in.
          WebserviceContext.setSessionFromInteractiveContext();
        }

        /*
         * Log the beginning of the method call and validate the syntax
         */
        AxisHelpers.logAndValidateMethodCallBefore(method, args);

        /* Invoke the original method */
        result = method.invoke(obj, args);
      }
      catch(Throwable e)
      {
        /* ThreadDeath is always rethrown unchanged */
        if(e instanceof ThreadDeath)
          throw e;

        failureException = e;

        // Reflection wraps exceptions thrown by the target method. Unwrapping them means the real
        // cause is what gets logged and classified.
        if(e instanceof InvocationTargetException)
        {
          failureException = ((InvocationTargetException) e).getTargetException();
        }

        if(failureException instanceof AccessException)
        {
          throw new RuntimeException("[WSFW004]" + failureException.getMessage(), failureException);
        }
        else
        {
          if(failureException instanceof WebserviceException)
          {
            // WebserviceException already carries its own code, so it passes through unwrapped.
            // Any other failure is prefixed with WSFW000, or WSFW004 for access failures.
            throw failureException;
          }

          throw new RuntimeException("[WSFW000]" + failureException.getMessage(), failureException);
        }
      }
      finally
      {
        /* Log the results of the method call */
        AxisHelpers.logAfterMethodCall(method, args, result, failureException);

        /* If this is a local call, then tear down the thread and session that was set up */
        if(webservice != null)
        {
          // getCurrentSession throws when no session is set, as for a local call with no logged-in
          // user, so there is no cached session to remove in that case.
          try
          {
            WebserviceContext.removeCachedSession(WebserviceContext.getCurrentSession()
                .getUniqueId());
          }
          catch(Exception e)
          {
            // no session was set for this call
          }
          finally
          {
            WebserviceContext.clearThread();
          }
        }
      }

      return result;
    }
  } /* end of class definition */
