/*
 * Lazily loads the safe base URLs on the first call and caches the set for every later call. Only
 * the property values from the file under the configured Blackboard directory are kept; the keys
 * are ignored.
 */
package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.XssFilterSafeBaseUrlProvider;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class DefaultXssFilterSafeBaseUrlProvider implements XssFilterSafeBaseUrlProvider
{
  
  private static final String PROPERTIES_LOCATION = "config/internal/bb-xss-filter-safe-base-url.properties";
  
  /**
   * Null means nothing has been loaded yet.
   */
  private Set<String> _safeBaseUrls = null;

  /**
   * 
   * @see blackboard.platform.security.XssFilterSafeBaseUrlProvider#getSafeBaseUrls()
   */
  @Override
  public Set<String> getSafeBaseUrls()
  {
    if(_safeBaseUrls == null)
    {
      // The set is assigned before loading. If the load throws, the error is logged and the partly
      // filled or empty set is still returned, and later calls never retry.
      _safeBaseUrls = new HashSet<String>();
      try
      {
        File file = new File(ConfigurationServiceFactory.getInstance().getBlackboardDir(),
                             PROPERTIES_LOCATION);
        Properties  properties = FileUtil.loadPropertiesFromFile(file);
        for(Object url : properties.values())
        {
          _safeBaseUrls.add((String)url);
        }
      } catch(Exception e)
      {
        LogServiceFactory.getInstance().logError("Could not load bb-xss-filter-safe-base-url.properties", e);
      }
    }
    return _safeBaseUrls;
  }

  
}
