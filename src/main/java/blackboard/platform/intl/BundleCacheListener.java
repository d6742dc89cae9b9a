/*
 * Lists which cached bundles exist and evicts one of them when it is refreshed. getTokens pairs
 * every locale subdirectory with every bundle file name, from the main and the collab bundle
 * directories, to build "locale:bundle" tokens. refresh hands such a token to BundleCache, whose
 * key is the same text with a "bundle:" prefix. Any exception makes getTokens return an empty
 * array.
 */
package blackboard.platform.intl;

import blackboard.persist.GlobalCacheListener;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class BundleCacheListener
  implements GlobalCacheListener
{
  //**** Public Methods ****

  /**
   * @see blackboard.persist.GlobalCacheListener#refresh(java.lang.String)
   */
  public void refresh(String tokenName) {
    // The token has the form "locale:bundleName", and flushBundleByToken adds the "bundle:"
    // prefix.
    BundleCache.getInstance().flushBundleByToken(tokenName);
  }

  public String[] getTokens() {
    
    BbLocale defBbLocale = new BbLocale();
    try
    {
      BundleManagerImpl bMgr = (BundleManagerImpl) BundleManagerFactory.getInstance();

      // Bundle names are read only from the default locale's directory, then paired with every
      // locale.
      File bundleDir = bMgr.getBundleDir(defBbLocale);
      String[] bundleNames = bundleDir.list();
      
      File localeDir = ConfigurationServiceFactory.getInstance().getLocaleDir();
      String[] localeNames = localeDir.list();
      
      ArrayList<String> aList = new ArrayList<String>();
      if (bundleNames != null) {

        for (String localeName : localeNames) {
          File dir = new File(localeDir, localeName);
          // Only entries that are not plain files count as locales.
          if (!dir.isFile()) {
            //Sub-directory containing languages and properties files for a given locale
            for (String bundleName : bundleNames) {
              // For example, locale "en_US" and file "common.properties" give the token
              // "en_US:common".
              aList.add(localeName + ":" + FileUtil.stripFileExtension(bundleName)); 
            }
          }    
        }
      }
      
      bundleDir = bMgr.getCollabBundleDir(defBbLocale);
      bundleNames = bundleDir.list();
      
      if (bundleNames != null) {

        for (String localeName : localeNames) {
          File dir = new File(localeDir, localeName);
          if (!dir.isFile()) {
            //Sub-directory containing languages and properties files for a given locale
            for (String bundleName : bundleNames) {
              aList.add(localeName + ":" + FileUtil.stripFileExtension(bundleName)); 
            }
          }    
        }
      }
     
      bundleNames = new String[aList.size()];
      aList.toArray(bundleNames);

      return bundleNames;
    }
    catch (Exception exc)
    {
      // Failures are logged only at debug level and yield no tokens.
      LogServiceFactory.getInstance().logDebug("BundleManager cache failure", exc);
      return new String[] {};
    }
  }

  public String getName() {
    return getClass().getName();
  }
}
