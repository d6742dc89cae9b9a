package blackboard.persist.metadata.service;

import blackboard.platform.BbServiceManager;

/**
 * Factory for accesing implementation of <code>EntityTypeRegistry</code>.
 *
 * @see EntityTypeRegistry
 */
public class EntityTypeRegistryFactory
{
  /** 
   * Returns <code>EntityTypeRegistry</code>.
   * 
   * @return EntityTypeRegistry.
   *
   */
  public static final EntityTypeRegistry getInstance()
  {
    // Looks the registry up on every call, so no reference is held between calls.
    return (EntityTypeRegistry)BbServiceManager.safeLookupService(EntityTypeRegistry.class);
  }
}
