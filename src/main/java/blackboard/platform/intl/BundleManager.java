package blackboard.platform.intl;

import blackboard.persist.Id;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.MissingResourceException;

/**
 * Every language pack will have a bundle manager. Bundle managers manage from the bundle cache or
 * the java resource cache to reduce filesystem hits.
 */
public interface BundleManager
  extends CorePlatformService, SingletonService
{
  /**
   * Returns the resource bundle for a resource bundle name, using the default locale.
   * No specific locale will be used.
   *
   * @param bundleName The name of the bundle (must exist)
   * @return The bbResourceBundle associated with this name
   * @throws MissingResourceException If any requiredbundle or locale is missing
   */
  public BbResourceBundle getBundle(String bundleName)
    throws MissingResourceException;

  /**
   * Returns the resource bundle for a bundle and locale.
   *
   * @param bundleName The name of the bundle (must exist)
   * @param localeCode The locale code
   * @return The bbResourceBundle associated with this name
   * @throws MissingResourceException If any required bundle or locale is missing
   */
  public BbResourceBundle getBundle(String bundleName, String localeCode)
  throws MissingResourceException;

  /**
   * Returns a plugin property file that is associated with a plugin. This method handles bundles
   * from SFS and FS. Even if GlobalUserPlugins.properties exists SFS it is loaded.
   * If the plugin is not an internal plugin but the plugin has
   * properties file in FS then nothing will be loaded.
   * This method does handle internal and SFS bundles together though. All props
   * for a bundle must be in SFS or FS.
   *
   * @param pluginId ID of the plugin to get the plugin bundle
   * @return The bbResourceBundle associated with this name
   * @throws MissingResourceException If any required locale is missing
   */
  public BbResourceBundle getPluginBundle(Id pluginId)
    throws MissingResourceException;

  /**
   * Returns a proxy button property file that is associated with a proxy tool. This method handles bundles
   * from SFS and FS. Even if GlobalUserProxyTools.properties exists SFS it is loaded.
   * If the proxy tool is not an internal proxy tool but the proxy tool has
   * properties file in FS then nothing will be loaded.
   * This method does handle internal and SFS bundles together though. All props
   * for a bundle must be in SFS or FS.
   *
   * @param proxyToolId ID of the proxy tool to get the proxy tool bundle
   * @return The bbResourceBundle associated with this interface
   * @throws MissingResourceException If any required locale is missing
   */
  public BbResourceBundle getProxyToolBundle(Id proxyToolId)
    throws MissingResourceException;

  /**
   * Provides an indication to the BundleManager that a given bundle should be removed from the
   * cache of unlocalized bundles (resulting in a reload and "localization" of the bundle).
   * 
   * @param token
   * @param localeCode
   * @throws MissingResourceException
   */
  public void unCache(String token, String localeCode)
  throws MissingResourceException;
}
