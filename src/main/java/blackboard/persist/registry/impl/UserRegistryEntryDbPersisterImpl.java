/*
 * Saves and deletes user registry entries through UserRegistryEntryDbMap. Each one-argument method
 * passes a null connection to its two-argument overload. Deleting by id uses a
 * DeleteProcedureQuery with an "id" parameter. Deleting by key and user uses a SimpleDeleteQuery
 * with two where conditions. Unlike the system registry persister, no loader is refreshed after a
 * change.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.UserRegistryEntryDbPersister;

import java.sql.Connection;

public class UserRegistryEntryDbPersisterImpl extends NewBaseDbPersister<UserRegistryEntry> implements UserRegistryEntryDbPersister
{

  public void persist(UserRegistryEntry target) throws ValidationException, PersistenceException
  {
    persist(target,null);
  }

  public void persist(UserRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    // Whether this inserts or updates is left to the base class's doPersist, driven by the
    // mapping.
    super.doPersist(UserRegistryEntryDbMap.MAP, target, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id,null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletion by id passes id as a procedure parameter rather than as a where condition on the
    // mapped table.
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRegistryEntryDbMap.MAP);
    query.addParameter("id",id);

    super.runQuery(query,con);
  }

  public void deleteByKeyAndUserId(String strKey, Id userId) throws KeyNotFoundException, PersistenceException
  {
    deleteByKeyAndUserId(strKey,userId,null);
  }

  public void deleteByKeyAndUserId(String strKey, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(UserRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // With both conditions, only this user's entry for the key is removed, and other users'
    // entries under the same key stay.
    query.addWhere("UserId", userId);

    super.runQuery(query,con);
  }

}
