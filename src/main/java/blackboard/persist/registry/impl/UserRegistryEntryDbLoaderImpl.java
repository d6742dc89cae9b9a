/*
 * Reads user registry entries from the user_registry mapping by id, by key, by key and user, by
 * key and value, or by user. Each one-argument method passes a null connection to its two-argument
 * overload, which builds a SimpleSelectQuery on UserRegistryEntryDbMap.MAP. Lookups expecting one
 * row go through loadObject, and the others go through loadList. The strings given to addWhere
 * must match property names registered in that map, or the condition cannot be resolved.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.UserRegistryEntryDbLoader;

import java.sql.Connection;
import java.util.List;

public class UserRegistryEntryDbLoaderImpl extends NewBaseDbLoader<UserRegistryEntry> implements UserRegistryEntryDbLoader
{
  public final UserRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id,null);
  }

  public final UserRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    // "id" is the property that UserRegistryEntryDbMap ties to the pk1 column.
    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final List<UserRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    return loadByKey(strKey,null);
  }

  public final List<UserRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    // Only the key is filtered, so entries from every user holding this key come back in one list.
    query.addWhere("Key", strKey);

    List<UserRegistryEntry> lst = super.loadList(query,con);

    return lst;
  }

  public final UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadByKeyAndUserId(strKey,userId,null);
  }

  public final UserRegistryEntry loadByKeyAndUserId(String strKey, Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Both conditions go on the same query, so a row must match the key and the user. loadObject
    // then returns that single entry.
    query.addWhere("UserId", userId);

    return super.loadObject(query,con);
  }

  public final Registry loadRegistryByUserId(Id userId) throws KeyNotFoundException, PersistenceException
  {
    return loadRegistryByUserId(userId,null);
  }

  public final Registry loadRegistryByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    query.addWhere("UserId", userId);

    // All of the user's rows are wrapped in a Registry, giving callers the user's whole set of
    // entries in one object.
    return new Registry(super.loadList(query, con));
  }

  public final List<UserRegistryEntry> loadByKeyAndValue(String strKey, String value) throws KeyNotFoundException, PersistenceException
  {
    return loadByKeyAndValue(strKey,value,null);
  }

  public final List<UserRegistryEntry> loadByKeyAndValue(String strKey, String value, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Key and value must both match. This finds every user whose entry for strKey holds exactly
    // this value.
    query.addWhere("Value", value);

    List<UserRegistryEntry> lst = super.loadList(query,con);

    return lst;
  }
 
}
