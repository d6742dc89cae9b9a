/*
 * Saves and deletes forum registry rows by running queries on ForumRegistryEntryDbMap.MAP through
 * the base persister. Overloads without a connection forward null. Deletes go either through a
 * delete procedure query keyed on id, or through a plain delete filtered by key and forum id.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.ForumRegistryEntryDbPersister;

import java.sql.Connection;

public class ForumRegistryEntryDbPersisterImpl extends NewBaseDbPersister<ForumRegistryEntry> implements ForumRegistryEntryDbPersister
{
  
  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject)
   */
  public void persist(ForumRegistryEntry target) throws ValidationException, PersistenceException
  {
    // Forwards a null connection and opens nothing itself.
    persist(target, null);
  }

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject, Connection)
   */
  public void persist(ForumRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    // The target's fields are written according to the map; this class adds no checks before
    // doPersist.
    super.doPersist(ForumRegistryEntryDbMap.MAP, target, con);
  }
  
  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbPersister#deleteById(blackboard.persist.Id, Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(ForumRegistryEntryDbMap.MAP);
    // "id" names the property that ForumRegistryEntryDbMap maps to pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbPersister#deleteByKeyAndForumId(java.lang.String, String)
   */
  public void deleteByKeyAndForumId(String strKey, String forumId) throws KeyNotFoundException, PersistenceException
  {
    deleteByKeyAndForumId(strKey, forumId, null);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbPersister#deleteByKeyAndForumId(java.lang.String, String, Connection)
   */
  public void deleteByKeyAndForumId(String strKey, String forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Key and ForumId together restrict the delete to one key within one forum; the forum id is
    // passed on as the String the caller gave.
    query.addWhere("ForumId", forumId);
    super.runQuery(query, con);
  }
}
