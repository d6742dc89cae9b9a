package blackboard.persist.metadata.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionDbBbObjectMap;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;

import java.sql.Connection;

/**
 * Database persister for property attribute definitions.
 * 
 */

public class PropertyAttributeDefinitionDbPersisterImpl extends NewBaseDbPersister<PropertyAttributeDefinition>
  implements PropertyAttributeDefinitionDbPersister
{
  /**
   * Constructs a new attribute definition persister.
   */
  public PropertyAttributeDefinitionDbPersisterImpl()
  {
    super(false);
  }

  /**
   * Set the persistence manager and application version.
   * @param pm persistence manager
   * @param appVersion application version
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);
  }

  /**
   * Persist Attribute Definition.
   * 
   * @param def Attribute definition to be persisted.
   * @throws ValidationException if there is invalid data.
   * @throws PersistenceException if there is error during persist.
   */
  @Override
  public void persist(PropertyAttributeDefinition def) throws ValidationException, PersistenceException
  {
    persist(def, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void persist(PropertyAttributeDefinition def, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(AttributeDefinitionDbBbObjectMap.MAP, def, con);
    // The cache is notified only after a successful persist, with a token for the definition's
    // entity data type.
    notifyCache(def.getEntityDataType().getName());
  }

  /**
   * Delete Attribute Definition by Id.
   * 
   * @param defId Attribute definition Id to be deleted.
   * @throws KeyNotFoundException thrown if the id does not have a match.
   * @throws PersistenceException if there is error during persist.
   */
  @Override
  public void deleteById(Id defId) throws KeyNotFoundException, PersistenceException
  {
    deleteById(defId, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteById(Id defId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(AttributeDefinitionDbBbObjectMap.MAP, "id", defId);
    super.runQuery(query, con);
    // After a delete the entity type is not known, so a null data type is passed when fetching the
    // token.
    notifyCache(null);
  }

  /**
   * Notifies the attribute definition cache of a change for the given data type.
   */
  private void notifyCache(String dataType) throws PersistenceException
  {
    // Update Cache
    String token = AttributeDefinitionCache.getInstance().getToken(dataType);
    // The change goes through the persistence manager under the cache's listener name.
    _pm.notifyCache(AttributeDefinitionCache.getCacheListenerName(), token);
  }
}
