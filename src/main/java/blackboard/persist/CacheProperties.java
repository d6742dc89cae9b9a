/*
 * Turns the cache-settings.properties file into an Ehcache Configuration whose default cache
 * configuration describes one named cache. Each setting is looked up first under the cache's own
 * key, then under the shared default key, then taken from a fixed fallback. Disk storage is always
 * switched off. A static flag, when set, forces every configuration built afterwards to be
 * eternal. If the settings cannot be read, the configuration is null.
 */
package blackboard.persist;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

/**
 * This class is only for getting the cache properties,
 * read from the cache settings file.
 */

public class CacheProperties
{
  public CacheProperties(String name)
  {
    _cacheName = name;
    // Settings are read once, here, so later changes to the file or to the eternal flag do not
    // affect this object.
    _cacheProperties = loadProperties();
  }


  public Configuration getCacheProperties()
  {
    return _cacheProperties;
  }

  public String getCacheName()
  {
    return _cacheName;
  }

  private Configuration loadProperties()
  {
    Properties props = loadCacheSettings();
    // A null result here makes getCacheProperties return null for the lifetime of this object.
    if (null == props) return null;

    CacheConfiguration cc = new CacheConfiguration();

    {
      String value = getSettingValue(props, "elements",
                                    "bbconfig.cache.default.elements", "2000");
      // A non-numeric value throws NumberFormatException out of the constructor, and the same
      // holds for the other numeric settings.
      cc.setMaxElementsInMemory(Integer.parseInt(value));
    }
    {
      String value = getSettingValue(props, "timetolive",
                                    "bbconfig.cache.default.timetolive", "172800");
      cc.setTimeToLiveSeconds(Integer.parseInt(value));
    }
    {
      String value = getSettingValue(props, "timetoidle",
                                    "bbconfig.cache.default.timetoidle", "150000");
      cc.setTimeToIdleSeconds(Integer.parseInt(value));
    }
    {
      String value = getSettingValue(props, "evictionpolicy",
                                    "bbconfig.cache.default.evictionpolicy", "lru");
      // Only lru, fifo and lfu are recognized, in any letter case. Any other value yields null.
      cc.setMemoryStoreEvictionPolicyFromObject(getEvictionPolicyFromString(value));
    }
    {
      String value = getSettingValue(props, "expiryinterval",
                                    "bbconfig.cache.default.expiryinterval", "120");
      cc.setDiskExpiryThreadIntervalSeconds(Integer.parseInt(value));
    }
    // The global flag takes priority over any eternal setting in the file.
    if (_allItemsAreEternal)
    {
      cc.setEternal(true);
    }
    else
    {
      String value = getSettingValue(props, "eternal",
                                    "bbconfig.cache.default.eternal", "false");
      cc.setEternal(Boolean.parseBoolean(value));
    }

    cc.setDiskPersistent(false);
    cc.setOverflowToDisk(false);

    // Set to zero together with the disk flags above, so the cache is memory only.
    cc.setMaxElementsOnDisk(0);

    Configuration cacheProperties = new Configuration();
    cacheProperties.setDefaultCacheConfiguration(cc);

    return cacheProperties;
  }

  private Properties loadCacheSettings()
  {
    File cacheSettings = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(),
        "config/cache-settings.properties");
    try
    {
      Properties props = null;
      if (cacheSettings.exists()) {
        props = FileUtil.loadPropertiesFromFile(cacheSettings);
      } else {
    	props = new Properties();
    	InputStream iStream = ClassLoader.getSystemResourceAsStream("config/cache-settings.properties");
    	if (iStream != null) props.load(iStream);
      }
      return props;
    }
    catch (Exception e)
    {
      Log log = LogServiceFactory.getInstance().getDefaultLog();
      log.logError("Unable to read cache settings from " + cacheSettings, e);
    }
    // Reached only when loading threw.
    return null;
  }

  private String getSettingValue(Properties props, String settingName, String defaultSettingName, String failSafeFallback)
  {
    // For cache "coreCache" and setting "elements", the lookup order is
    // "bbconfig.cache.coreCache.elements", then "bbconfig.cache.default.elements", then "2000".
    String memElementsObj = (String)props.get("bbconfig.cache." + _cacheName + "." + settingName);
    if (memElementsObj != null) return memElementsObj;

    memElementsObj = (String)props.get(defaultSettingName);
    if (memElementsObj != null) return memElementsObj;

    return failSafeFallback;
  }

  private MemoryStoreEvictionPolicy getEvictionPolicyFromString(String policy)
  {
    if (policy.equalsIgnoreCase("lru")) return MemoryStoreEvictionPolicy.LRU;
    if (policy.equalsIgnoreCase("fifo")) return MemoryStoreEvictionPolicy.FIFO;
    if (policy.equalsIgnoreCase("lfu")) return MemoryStoreEvictionPolicy.LFU;

    return null;
  }

  final private String _cacheName;
  final private Configuration _cacheProperties;
  /**
   * Static and shared by all instances. It is read only while a configuration is being built.
   */
  private static boolean _allItemsAreEternal = false;

  static void setAllItemsAreEternal(boolean allItemsAreEternal)
  {
    _allItemsAreEternal = allItemsAreEternal;
  }

}
