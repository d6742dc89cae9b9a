/*
 * Reads forum registry entries from forum_registry through ForumRegistryEntryDbMap.MAP: by id, by
 * key, by key and forum, by forum as a whole, or by key and value. Each method builds a
 * SimpleSelectQuery whose where clauses are named after map properties. It then hands the query to
 * the base loader, using loadObject for one result or loadList for several. Overloads without a
 * connection forward null. A nested query class holds hand-written SQL that reads the value
 * through a database function instead of registry_value.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Data loader implementation for blackboard.data.registry.ForumRegistryEntry
 */

public class ForumRegistryEntryDbLoaderImpl extends NewBaseDbLoader<ForumRegistryEntry> implements ForumRegistryEntryDbLoader
{
  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public final ForumRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadById(blackboard.persist.Id, Connection)
   */
  @Override
  public final ForumRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("id", id);
    // loadObject returns the one entry for the matching pk1; the signature lets it raise
    // KeyNotFoundException when none matches.
    return super.loadObject(query, con);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadByKey(java.lang.String)
   */
  @Override
  public final List<ForumRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    return loadByKey(strKey, null);
  }
	
  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadByKey(java.lang.String, Connection)
   */
  @Override
  public final List<ForumRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Only the key is filtered, so rows with that key under different forums all come back in the
    // list.
    List<ForumRegistryEntry> lst = super.loadList(query, con);
    return lst;
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadByKeyAndForumId(java.lang.String, blackboard.persist.Id)
   */
  @Override
  public final ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadByKeyAndForumId(strKey, forumId, null);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadByKeyAndForumId(java.lang.String, blackboard.persist.Id, Connection)
   */
  @Override
  public final ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Adding ForumId alongside Key narrows the match to one forum's entry, which is why loadObject
    // is used rather than loadList.
    query.addWhere("ForumId", forumId);
    return super.loadObject(query, con);
  }

  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadRegistryByForumId(blackboard.persist.Id)
   */
  @Override
  public final Registry loadRegistryByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return loadRegistryByForumId(forumId, null);
  }
  
  /**
   * @see blackboard.persist.registry.ForumRegistryEntryDbLoader#loadRegistryByForumId(blackboard.persist.Id, Connection)
   */
  @Override
  public final Registry loadRegistryByForumId(Id forumId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("ForumId", forumId);
    
    // Every row for the forum, whatever its key, goes into one Registry built from the loaded
    // list.
    return new Registry(super.loadList(query, con));
  }

  /**
   * Finds the entry whose Value equals strValue and whose Key equals strKey, always on a null
   * connection, and turns a missing row into a null return instead of KeyNotFoundException, so
   * callers must test the result for null.
   */
  @Override
  public final ForumRegistryEntry loadByLinkRefIdAndKey(String strKey, String strValue) 
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    // Matches the stored registry_value column through the "Value" mapping.
    query.addWhere("Value", strValue);
    query.addWhere("Key", strKey);
    
    try
    {
      return super.loadObject(query, null);
    }
    catch (KeyNotFoundException e)
    {
      // Only KeyNotFoundException becomes null; other PersistenceException failures still
      // propagate.
      return null;
    }
  }
  

  /**
   * Select query with its own SQL that fetches the entry for one forum and key. It reads the value
   * through forum_can(forummain_pk1, registry_key), aliased as Value, rather than from
   * registry_value, and unmarshals rows with ForumRegistryEntryDbMap.MAP.
   */
  private static class LoadForumRegistryEntryQuery extends UnmarshallSelectQuery
  {
    /**
     * Starts as Id.UNSET_ID and null until the constructor overwrites both fields.
     */
    Id _forumId = Id.UNSET_ID;
    String _strKey = null;
    
    public LoadForumRegistryEntryQuery(String strKey, Id forumId)
    {
      _forumId = forumId;
      _strKey = strKey;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ForumRegistryEntryDbMap.MAP);
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuilder sql = new StringBuilder();
      // The selected columns match those in ForumRegistryEntryDbMap, except the value, which comes
      // from the function call.
      sql.append("SELECT pk1, dtcreated, dtmodified, forummain_pk1, registry_key, forum_can(forummain_pk1, registry_key) Value");
      sql.append(" FROM forum_registry");
      sql.append(" WHERE forummain_pk1 = ?");
      sql.append("       AND registry_key = ?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Placeholder 1 takes the forum id and placeholder 2 the key, in WHERE-clause order;
      // swapping the binds would compare each value against the wrong column.
      Bb5Util.setId(stmt, 1, _forumId);
      // The key is bound with setNString, which is told whether the database is Oracle.
      DbUtil.setNString(stmt, 2, _strKey, _bbDatabase.isOracle());
      return stmt;
    }
  
  }
}
