package blackboard.persist.metadata.service;

import blackboard.platform.BbServiceManager;

/**
 * The AttributeDefinitionManagerFactory is used as a way to access the
 * <code>blackboard.persist.metadata.service.AttributeDefinitionManager</code>.
 *
 * @see AttributeDefinitionManager
 */
public class AttributeDefinitionManagerFactory
{
  /**
   * Looks up the AttributeDefinitionManager service.
   * 
   * @return The AttributeDefinitionManager.
   */
  public static final AttributeDefinitionManager getInstance()
  {
    // Each call looks the service up again rather than caching it, so callers get whatever
    // instance is currently registered.
    return (AttributeDefinitionManager)BbServiceManager.safeLookupService(AttributeDefinitionManager.class);
  }
  
}
