package blackboard.persist.metadata.service;

import blackboard.platform.BbServiceManager;

/**
 * The CustomAttributeCreationManagerFactory is used as a way to access the
 * <code>blackboard.persist.metadata.service.CustomAttributeCreationManager</code>.
 * 
 * @see CustomAttributeCreationManager
 */
public class CustomAttributeCreationManagerFactory
{
  /**
   * Looks the service up on every call with no caching, the same pattern the other service
   * factories here follow.
   */
  public static final CustomAttributeCreationManager getInstance()
  {
    return (CustomAttributeCreationManager)BbServiceManager.safeLookupService(CustomAttributeCreationManager.class);
  }
  
}
