package blackboard.util;

import blackboard.persist.Id;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;

/**
 * This object is to be used by web reps in order to facilitate the caching of
 * expensive load calls. All loads will exist only in the context and will not
 * persist throughout the JVM's life.
 * 
 * 
 */
public class ContextCachingLoader
{

  /**
   * Prefixes every context attribute key written by this class, keeping its entries apart from
   * other context attributes.
   */
  private static final String MY_PREFIX = "ContextCachingLoader.";

  /**
   * Utility key objects in order to ensure we get the results we are looking
   * for
   */
  private static class BrandingKey
  {
    /**
     * Constructor
     */
    public BrandingKey(String host, Id id)
    {
      _host = host;
      _id = id;
    }

    @Override
    public String toString()
    {
      // Builds the cache key text "host:::externalId". A null id throws here, while a null host
      // becomes the text "null".
      return _host + ":::" + _id.toExternalString();
    }

    // fields
    private String _host;
    private Id _id;
  }

  /**
   * Caching loader for Branding. Queries on host and user id.
   * 
   * @param host
   * @param id
   * @return
   */
  public static Branding loadBrandingByHostAndUserId(String host, Id id)
  {
    String key = new BrandingKey(host, id).toString();

    Branding currentBrand = (Branding) retrieveObjectFromContext("loadBrandingByHostAndUserId", key);
    // A null branding result is cached but looks like a miss, so it is loaded again on every call.
    if (currentBrand == null)
    {
      currentBrand = BrandingManagerFactory.getInstance().getBrandingByHostNameAndUser(host, id);
      attachObjectToContext("loadBrandingByHostAndUserId", key, currentBrand);
    }

    return currentBrand;
  }

  /**
   * This method will attach a key and object to the context using the prefix
   * and the method previously specified.
   * 
   * @param method
   * @param key
   * @param obj
   */
  private static void attachObjectToContext(String method, String key, Object obj)
  {
    attachObjectToContext(MY_PREFIX, method, key, obj);
  }

  /**
   * This method will attach a key and object to the context using the given
   * prefix and method.
   * 
   * @param prefix
   * @param method
   * @param key
   * @param obj
   */
  public static void attachObjectToContext(String prefix, String method, String key, Object obj)
  {
    Context ctx = getContext();
    String ctxKey = getKey(prefix, method, key);
    ctx.setAttribute(ctxKey, obj);
  }

  /**
   * Retrieve an object from the existing context, if it exists. Will return a
   * null value otherwise.
   * 
   * @param method
   * @param key
   * @return
   */
  private static Object retrieveObjectFromContext(String method, String key)
  {
    return retrieveObjectFromContext(MY_PREFIX, method, key);
  }

  /**
   * Retrieve an object stored under the given prefix, method and key from the
   * existing context. Will return a null value if none exists.
   * 
   * @param prefix
   * @param method
   * @param key
   * @return
   */
  public static Object retrieveObjectFromContext(String prefix, String method, String key)
  {
    Context ctx = getContext();
    String ctxKey = getKey(prefix, method, key);
    Object obj = ctx.getAttribute(ctxKey);
    return obj;
  }

  /**
   * returns an appropriate key for obtaining/setting a value from the context
   * 
   * @param prefix
   * @param method
   * @param key
   * @return
   */
  private static String getKey(String prefix, String method, String key)
  {
    // Key layout is prefix + method + ":" + key, for example
    // "ContextCachingLoader.loadBrandingByHostAndUserId:host:::id". Callers sharing a prefix and
    // method must use distinct keys.
    return prefix + method + ":" + key;
  }

  /**
   * convenience method to get the current context.
   * 
   * @return
   */
  private static Context getContext()
  {
    // Entries live only as long as the current context, and are never shared across requests.
    ContextManager cm = ContextManagerFactory.getInstance();
    return cm.getContext();
  }
}
