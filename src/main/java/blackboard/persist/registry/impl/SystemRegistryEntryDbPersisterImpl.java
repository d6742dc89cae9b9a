/*
 * Writes and deletes system registry entries through SystemRegistryEntryDbMap, then asks the
 * persistence manager to reload the SystemRegistryEntryDbLoader so cached reads see the change.
 * Each one-argument method passes a null connection to its two-argument overload, which does the
 * work. Saving goes through the base class's doPersist. Deletes build a SimpleDeleteQuery filtered
 * by id or by key. The refresh runs only after the database call returns, so a failing write
 * throws before the loader is told to reload.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;

import java.sql.Connection;

public class SystemRegistryEntryDbPersisterImpl extends NewBaseDbPersister<SystemRegistryEntry> implements SystemRegistryEntryDbPersister
{
  public void persist(SystemRegistryEntry target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(SystemRegistryEntry target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(SystemRegistryEntryDbMap.MAP, target, con);
    // Refreshing after the write keeps the caching loader from serving the entry as it was before
    // this save.
    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(SystemRegistryEntryDbMap.MAP);
    // "id" is the property name known to the mapping, not a column name.
    query.addWhere("id", id);

    super.runQuery(query, con);
    notifyCache();
  }

  public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    deleteByKey(strKey, null);
  }

  public void deleteByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(SystemRegistryEntryDbMap.MAP);
    // The filter is on the mapped "Key" property, so every row holding strKey is removed, not just
    // one.
    query.addWhere("Key", strKey);

    super.runQuery(query, con);
    notifyCache();
  }

  // Makes the caching loader reload the system registry after a change
  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader("SystemRegistryEntryDbLoader");
  }
}
