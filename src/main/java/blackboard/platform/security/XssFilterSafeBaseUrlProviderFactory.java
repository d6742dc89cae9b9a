/*
 * Reads the extension registry for the safe base URL provider extension point and returns either
 * the registered provider objects or the identifiers of the modules supplying them. Each call goes
 * to the registry, and nothing is cached here.
 */
package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class XssFilterSafeBaseUrlProviderFactory
{
  
  public static final String EXTENSION_POINT = "blackboard.platform.xssFilterSafeBaseUrlProvider";
  
  @SuppressWarnings("unchecked")
  public static final Collection<XssFilterSafeBaseUrlProvider> getUrlProviders()
  {
    return (Collection<XssFilterSafeBaseUrlProvider>) ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
  }

  public static final Collection<String> getProviderIds()
  {
    return (Collection<String>) ExtensionRegistryFactory.getInstance().getModuleIdentifiers(EXTENSION_POINT);
  }

}
