/*
 * Fetches every XssFilter registered under the blackboard.platform.xssFilter extension point from
 * the extension registry, casting the registry's result to a typed collection.
 */
package blackboard.platform.security;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class XssFilterFactory 
{

  private static final String XSS_FILTER_EXTENSION_POINT = "blackboard.platform.xssFilter";
    
  @SuppressWarnings("unchecked")
  public static final Collection<XssFilter> getFilters() 
  {
    
    Collection<XssFilter> filters = (Collection<XssFilter>) ExtensionRegistryFactory.getInstance().getExtensions(XSS_FILTER_EXTENSION_POINT);
    return filters;
    
  }
  
}
