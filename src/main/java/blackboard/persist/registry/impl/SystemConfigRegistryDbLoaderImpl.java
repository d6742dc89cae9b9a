/*
 * Reads SystemConfigRegistry rows from bb_config_registry by id, by host name, or all at once,
 * using SystemConfigRegistryDbMap.MAP. Unlike the other loaders here, each method takes an
 * administration connection from ConnectionManager when the caller passes none, runs the query on
 * it, and releases it in a finally block. A connection supplied by the caller is used and left
 * open. A ConnectionNotAvailableException while getting the connection is rethrown as
 * PersistenceException.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.SystemConfigRegistryDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Data loader implementation for blackboard.data.registry.SystemConfigRegistry
 */
public class SystemConfigRegistryDbLoaderImpl extends NewBaseDbLoader<SystemConfigRegistry> implements SystemConfigRegistryDbLoader
{
  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadById(blackboard.persist.Id)
   */
  public SystemConfigRegistry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadById(blackboard.persist.Id, Connection)
   */
  public SystemConfigRegistry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Recorded before con is reassigned, because after the assignment below the null test no
    // longer shows who obtained the connection.
    boolean releaseCon = (con == null);
    try
    {
      if (con == null)
      {
        con = ConnectionManager.getAdministrationConnection();
      }
  
      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);
      query.addWhere("id", id);
      // loadObject finishes and yields its result before the finally block releases the
      // connection.
      return super.loadObject(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      // Wrapping keeps the thrown exceptions to the declared KeyNotFoundException and
      // PersistenceException.
      throw new PersistenceException(cnfe);
    }
    finally
    {
      // The connection is released only when it was obtained here, not when the caller supplied it.
      if (releaseCon)
      {
        ConnectionManager.releaseAdministrationConnection(con);
      }
    }
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadByHostName(java.lang.String)
   */
  public final SystemConfigRegistry loadByHostName(String hostName) throws KeyNotFoundException, PersistenceException
  {
    // Forwards null, so an administration connection is obtained and released inside the overload.
    return loadByHostName(hostName, null);
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadByHostName(java.lang.String, Connection)
   */
  public final SystemConfigRegistry loadByHostName(String hostName, Connection con) throws KeyNotFoundException, PersistenceException
  {
    boolean releaseCon = (con == null);
    try
    {
      if (con == null)
      {
        con = ConnectionManager.getAdministrationConnection();
      }
  
      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);
      // Matches on the hostname column, and loadObject yields a single entry for that host name.
      query.addWhere("HostName", hostName);
      return super.loadObject(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      // The caller's own connection is left open for the caller.
      if (releaseCon)
      {
        ConnectionManager.releaseAdministrationConnection(con);
      }
    }
    
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadAll()
   */
  public final List<SystemConfigRegistry> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbLoader#loadAll(Connection)
   */
  public final List<SystemConfigRegistry> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    boolean releaseCon = (con == null);
    try
    {
      if (con == null)
      {
        con = ConnectionManager.getAdministrationConnection();
      }

      SimpleSelectQuery query = new SimpleSelectQuery(SystemConfigRegistryDbMap.MAP);
      // With no where clause, every row of bb_config_registry is loaded into the list.
      return super.loadList(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      // A connection obtained here is released after the list is loaded.
      if (releaseCon)
      {
        ConnectionManager.releaseAdministrationConnection(con);
      }
    }
  }

}
