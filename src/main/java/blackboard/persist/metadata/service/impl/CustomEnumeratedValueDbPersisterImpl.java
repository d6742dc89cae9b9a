/*
 * Saves and deletes CustomEnumeratedValue rows through the base persister using the map from
 * CustomEnumeratedValueMappingStrategy. After each write that completes, it notifies the attribute
 * definition cache listener. The one-argument persist and deleteById pass a null connection to the
 * two-argument forms, which do the work.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.persist.metadata.impl.CustomEnumeratedValueMappingStrategy;
import blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister;

import java.sql.Connection;

public class CustomEnumeratedValueDbPersisterImpl extends NewBaseDbPersister<CustomEnumeratedValue>
      implements CustomEnumeratedValueDbPersister
{
  public CustomEnumeratedValueDbPersisterImpl()
  {
    super(false);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister#persist(blackboard.persist.metadata.impl.CustomEnumeratedValue)
   */
  @Override
  public void persist(CustomEnumeratedValue value) throws ValidationException, PersistenceException
  {
    persist(value, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister#persist(blackboard.persist.metadata.impl.CustomEnumeratedValue, java.sql.Connection)
   */
  @Override
  public void persist(CustomEnumeratedValue value, Connection con) throws ValidationException, PersistenceException
  {
    // If doPersist throws, notifyAttributeCache is skipped, so the cache is told only about saves
    // that completed.
    super.doPersist(CustomEnumeratedValueMappingStrategy.getMap(), value, con);
    notifyAttributeCache();
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException,
                                       PersistenceException
  {
    deleteById(id, null);
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException,
                                                       PersistenceException
  {
    // The query targets rows by the mapped "id" property with the given Id; the notification below
    // runs only if runQuery returns normally.
    DeleteByIdQuery query = new DeleteByIdQuery(CustomEnumeratedValueMappingStrategy.getMap(), "id", id);
    super.runQuery(query, con);
    
    notifyAttributeCache();
  }
  
  /**
   * Sends the key attributedefinition to the cache listener named by AttributeDefinitionCache,
   * through the _pm manager inherited from the base persister; the method is public, so it can
   * also be called on its own.
   */
  public void notifyAttributeCache() throws PersistenceException
  {
    _pm.notifyCache(AttributeDefinitionCache.getCacheListenerName(), "attributedefinition");
  }
}
