package blackboard.platform.intl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A Cache of localized Bundles. 
 */
public class BundleCache {

  //***** Singleton *****

  /**
   * Instantiations of this class are not allowed
   */
  protected BundleCache() { }

  private static BundleCache _bundleCache = null;

  /**
   * Synchronized so only one instance is created. The map below is a concurrent map, so it may be
   * used from many threads at once.
   */
  public static synchronized BundleCache getInstance() {
    if (_bundleCache == null) {
      _bundleCache = new BundleCache();
    }
    return _bundleCache;
  }

  //**** Data Members *****

  protected Map<String, BbResourceBundle> _cache = new ConcurrentHashMap<String, BbResourceBundle>();
  private static String BUNDLE = "bundle";
  
  //***** Public Methods ****

  /**
   * Returns a BbResourceBundle from the internal Cache matching the locale and bundle name provided.
   * return null if bundle not found.
   * @param locale The locale
   * @param bundle The bundel name
   * @return The BbResourceBundle
   */
  public BbResourceBundle getBundleByLocale(BbLocale locale, String bundle) {
    return getBundleByLocale(locale.getLocaleObject(), bundle);
  }
 
  /**
   * Returns a BbResourceBundle from the internal Cache matching the locale and bundle name provided.
   * return null if bundle not found.
   * @param locale The locale
   * @param bundle The bundel name
   * @return The BbResourceBundle
   */
  public BbResourceBundle getBundleByLocale(Locale locale, String bundle) {
    String key = buildBundleKey(locale, bundle);
    // A miss returns null; callers decide whether to load the bundle.
    return (BbResourceBundle)_cache.get(key);
  }

  /**
   * Puts the bundle in cache.
   */
  public void putBundleInCache(BbResourceBundle bundle) {
    // A bundle with no name gets a key ending in "null", so set the name before putting it in the
    // cache.
    _cache.put(buildBundleKey(bundle), bundle);
  }
  
  public void flushBundle(BbResourceBundle bundle) {
    _cache.remove(buildBundleKey(bundle));
  }
  
  public void flushBundleByToken(String token) {
    // The token must be "locale:bundleName" to match what putBundleInCache stored. getTokens in
    // BundleCacheListener builds it in that form.
    _cache.remove(buildBundleKey(token));
  }
  
  public void flushBundleByLocale(String locale, String bundleName) {
    _cache.remove(buildBundleKey(locale, bundleName));
  }

  
  public void flushAllBundles() {
    _cache.clear();
  }
  
  private String buildBundleKey(BbResourceBundle bundle) {
    return buildBundleKey(bundle.getLocale().getLocaleObject(), bundle.getBundleName());
  }
  
  private String buildBundleKey(Locale locale, String bundle) {
    return buildBundleKey(locale.toString(), bundle);
  }
  
  private String buildBundleKey(String locale, String bundle) {
    // Every path builds "bundle:" + locale + ":" + name. Example: en_US with bundle "common" gives
    // "bundle:en_US:common".
    return buildBundleKey(locale + ":" + bundle);
  }

  private String buildBundleKey(String token) {
    return BUNDLE + ":" + token;
  }
}
