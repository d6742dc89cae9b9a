package blackboard.persist.metadata.service.impl;

import blackboard.persist.CacheListener;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.ArrayList;
import java.util.Set;

public class AttributeDefinitionCacheListener implements CacheListener
{


  /**
   * Returns the cache tokens handled by this listener: one token per registered
   * entity type, plus the general token that covers all attribute definitions.
   *
   * @return the cache token strings
   * @see blackboard.persist.CacheListener#getTokens()
   */
  public String[] getTokens()
  {
    // The per-type tokens match the ones generateCacheToken builds for each registered class name.
    ArrayList<String> tokens = new ArrayList<String>();
    Set<EntityTypeRegistry.EntityRecord> entities  = EntityTypeRegistryFactory.getInstance().getEntrySet();
    for(EntityTypeRegistry.EntityRecord record : entities)
    {
      String className = record.getClassName();
      tokens.add(AttributeDefinitionCache.generateCacheToken(className));
    }
    // The null token is the bare prefix, which flushes every attribute definition.
    tokens.add(AttributeDefinitionCache.generateCacheToken(null));
    return tokens.toArray(new String[tokens.size()]);
  }

  /**
   * Invalidates the cached definitions for the given token by delegating to the
   * singleton {@link AttributeDefinitionCache}.
   *
   * @param token
   *          {@link String}
   * @throws PersistenceException
   *
   *
   * @see blackboard.persist.CacheListener#refresh(java.lang.String)
   */
  public void refresh(String token) throws PersistenceException
  {
    // Tokens that are neither the bare prefix nor prefix-plus-colon make this throw
    // PersistenceException.
    AttributeDefinitionCache.getInstance().refreshDefinitionsByToken(token);
  }

  /**
   * Returns the name identifying this listener.
   *
   * @return {@link String} identifier
   * @see blackboard.persist.CacheListener#getName()
   */
  public String getName()
  {
    // Must equal the name loaders return from their cache listener lookup so refreshes reach this
    // listener.
    return AttributeDefinitionCache.getCacheListenerName();
  }

}
