package blackboard.platform.ws;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * What the web-service wrapper does around each call: set up the call's context and check it
 * against the configuration, log the call, and report a failure with its WSFW code.
 */
public class AxisHelpers
{
  /**
   * Rejects the call with a coded web-service error.
   */
  public static void throwWSException(String errorCode, String error)
  {
    // WebserviceException is unchecked, so callers need no throws clause. This method never
    // returns normally.
    throw new WebserviceException(errorCode, error);
  }

  public static void throwWSException(String errorCode, String error, Throwable cause)
  {
    throw new WebserviceException(errorCode, error, cause);
  }

  /**
   * Puts the call's service, operation, caller address and transport on the thread, then checks
   * them (active service, allowed operation, address filters, https).
   *
   * @return false when the configuration rejects the call
   */
  public static boolean saveContext(String webservice, String operation, String fromAddress, String transport)
  {
    // The context is saved before the checks, so it stays on the thread even when the call is
    // rejected.
    WebserviceContext.saveOnThread(webservice, operation, fromAddress, transport);
    try
    {
      ValidationRules.validateServiceCall(webservice, operation, fromAddress, transport);
      return true;
    }
    catch (WebserviceException e)
    {
      // The reason for the rejection is dropped, and only the yes or no reaches the caller.
      return false;
    }
  }

  public static void logAndValidateMethodCallBefore(Method method, Object[] args)
  {
    // This only logs, at debug level. For example, null args gives "Calling foo()", and {1, "x"}
    // gives "Calling foo[1, x]".
    WebserviceLogger.getInstance().logDebug("Calling " + method.getName()
                                            + (args == null ? "()" : Arrays.toString(args)));
  }

  public static void logAfterMethodCall(Method method, Object[] args, Object result, Throwable failure)
  {
    if (failure == null)
    {
      WebserviceLogger.getInstance().logDebug("Returned from " + method.getName() + ": " + result);
    }
    else
    {
      // A failure is logged as an error with its stack, and the result is ignored.
      WebserviceLogger.getInstance().logError("Failed in " + method.getName(), failure);
    }
  }
}
