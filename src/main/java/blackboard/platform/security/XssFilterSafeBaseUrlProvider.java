package blackboard.platform.security;

import java.util.Set;

/**
 * <p>A pluggable mechanism for defining "safe" URLs for the XSS Filter.</p>
 * 
 * <p>Implementations are registered with the
 * {@link XssFilterSafeBaseUrlProviderFactory}.</p>
 */
public interface XssFilterSafeBaseUrlProvider
{

  /**
   * @return Set of URL's which the XSS filter should allow to be inserted via links or images.
   */
  public Set<String> getSafeBaseUrls();
  
}
