/*
 * Loads every system history row once and keeps it in memory. The constructor builds the
 * annotation mapping for SystemHistoryEntry, then calls loadAll and stores its result in a final
 * field that each later call returns. The map must be set first, since the query is built from it.
 */
package blackboard.platform.install.impl;

import blackboard.db.ConnectionManager;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.install.SystemHistoryEntry;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public class SystemHistoryEntryDAO
{

  private final DbObjectMap _map;
  private final List<SystemHistoryEntry> _systemHistory;

  public SystemHistoryEntryDAO()
  {
     _map = AnnotationMappingFactory.getMap(SystemHistoryEntry.class);
     // While this call runs, _systemHistory is still null, so loadAll goes to the database instead
     // of returning the cache.
     _systemHistory = loadAll();
  }

  /**
   * Loads all system history entries
   */
  public List<SystemHistoryEntry> loadAll()
  {
    // As the SystemHistory is a loaded once and read many times resource we should use an in-memory cache
    if (_systemHistory != null)
    {
      return _systemHistory;
    }
    
    Connection con = null;
    try
    {
      con = ConnectionManager.getAdministrationConnection();
      SimpleSelectQuery query = new SimpleSelectQuery(_map);
      // Passing false gives descending order, so the newest install date comes first.
      query.addOrderBy("installDate", false);
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);
      return new QueryLoader<SystemHistoryEntry>().getResults(query);
    }
    catch(RuntimeException e)
    {
      throw e;
    }
    catch(Throwable t)
    {
      throw new RuntimeException(t);
    }
    finally
    {
      if(con != null)
      {
        ConnectionManager.releaseAdministrationConnection(con);
      }
    }
  }
  
}
