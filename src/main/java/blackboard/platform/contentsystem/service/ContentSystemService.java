package blackboard.platform.contentsystem.service;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.contentsystem.manager.DocumentManager;
import blackboard.platform.contentsystem.manager.SearchManager;

/**
 * Interface to the Content System.
 */
public interface ContentSystemService extends CorePlatformService, SingletonService
{
  /**
   * Setting name kept as a constant so callers share one spelling of the key.
   */
  static final String DISABLE_CS_CONVERSION = "disable_cs_conversion";
  /**
   * Same name as WEBDAV_CONTEXT with a leading slash; change both together or path and context
   * stop matching.
   */
  static final String WEBDAV_SERVLET_PATH = "/bbcswebdav";
  static final String WEBDAV_CONTEXT = "bbcswebdav";

  /**
   * Gets the DocumentManager instance capable of working with the Content System
   * @return DocumentManager instance
   */
  public DocumentManager getDocumentManager();
  
  /**
   * Returns the Security Manager for the Content System service.
   * @return SecurityManager instance
   */
  public blackboard.platform.contentsystem.manager.SecurityManager getSecurityManager();
  
  /**
   * Returns the Search Manager for the Content System service.
   * @return SearchManager instance
   */
  public SearchManager getSearchManager();
  
}
