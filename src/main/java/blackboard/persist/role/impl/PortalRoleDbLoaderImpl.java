package blackboard.persist.role.impl;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.persist.user.impl.UserRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Loads a portal role from the database.
 */
public class PortalRoleDbLoaderImpl extends NewBaseDbLoader<PortalRole> implements PortalRoleDbLoader
{
  /**
   * Loads a PortalRole data object by its internal Id. If no such PortalRole exists (e.g., if
   * the Id is UNSET_ID or a rowStatus of 1 is used) then a KeyNotFoundException is thrown. Note
   * that this load method never returns null.
   *
   * @param anId The internal Id of the PortalRole
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public PortalRole loadById(Id anId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(anId, null);
  }

  /**
   * Loads a portal role by its id
   *
   * @param anId id for the portal role
   * @param con Database connection
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException if the object could not be found
   * @throws PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadById(Id anId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Entries are keyed by loader name, method name and parameters; the "PortalRoleDbLoader"
    // prefix is what refreshCache filters on, so a different prefix would survive a refresh and
    // serve stale roles.
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadById");
    ck.addParameter(anId);

    CacheEh cache = _pm.getCache();
    PortalRole pr = null;
    Object value = null;

    try
    {
      // A failure reading the cache is treated as a persistence failure rather than falling
      // through to the database.
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from cache.", e);
    }

    // A null from the cache means a miss, so a lookup that found no row is never cached and is
    // retried against the database each time.
    if (value != null)
    {
      return (PortalRole) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("id", anId);
    // Row status 0 restricts the load to active rows; a role with any other status reads as not
    // found here.
    query.addWhere("RowStatus", 0);

    // loadObject is expected to throw KeyNotFoundException on no match, so a null is not added to
    // the cache on this path.
    pr = super.loadObject(query, con);

    try
    {
      // The cached object is the same instance returned to every later caller, so callers that
      // modify it change what others read until the next refresh.
      cache.addEntry(ck, pr);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return pr;
  }

  /**
   * Loads a portal role by its role name
   *
   * @param name role name for the portal role
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException if the object could not be found
   * @throws PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadByRoleName(String name)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRoleName(name, null);
  }

  /**
   * Loads a portal role by its role name
   *
   * @param name role name for the portal role
   * @param con Database connection
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException if the object could not be found
   * @throws PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadByRoleName(String name, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadByRoleName");
    ck.addParameter(name);

    CacheEh cache = _pm.getCache();
    PortalRole value = null;

    try
    {
      value = (PortalRole) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache.", e);
    }

    if (value != null)
    {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    // The role name match here goes through the mapped "RoleName" column as given, unlike
    // loadByRoleId, which compares case-insensitively.
    query.addWhere("RoleName", name);
    query.addWhere("RowStatus", 0);

    value = super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return value;
  }

  /**
   * Loads a portal role by its role id
   *
   * @param roleId authentication role id for the portal role
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException if the object could not be found
   * @throws PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadByRoleId(String roleId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRoleId(roleId, null);
  }

  /**
   * Loads a portal role by its role id
   *
   * @param roleId authentication role id for the portal role
   * @param con Database connection
   * @return A fully initialized PortalRole data object.
   * @throws KeyNotFoundException if the object could not be found
   * @throws PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadByRoleId(String roleId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadByRoleId");
    ck.addParameter(roleId);

    CacheEh cache = _pm.getCache();
    PortalRole value = null;

    try
    {
      value = (PortalRole) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache.", e);
    }

    if (value != null)
    {
      return value;
    }

    // A custom query is used instead of SimpleSelectQuery so role_id can be matched
    // case-insensitively.
    LoadByRoleIdQuery query = new LoadByRoleIdQuery(roleId);

    value = super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return value;
  }

  /**
   * Clears the cached entries of this loader
   */
  @Override
  public void refreshCache()
  {
    // Clears every entry whose key starts with "PortalRoleDbLoader", covering all load methods of
    // this class at once; the per-user UserPortalRoleCache is separate and is not touched here.
    FilterCacheByLoader filter =
        new FilterCacheByLoader("PortalRoleDbLoader");
    _pm.getCache().clear(filter);
  }

  /** @see blackboard.persist.role.PortalRoleDbLoader */
  @Override
  public String getCacheFileName()
  {
    return "institution_roles.db";
  }

  /**
   * Loads a <code>List</code> of removable <code>PortalRole</code> objects.
   *
   * @return a <code>List</code> of <code>PortalRole</code> objects
   * @exception PersistenceException
   */
  @Override
  public BbList<PortalRole> loadRemovable()
      throws PersistenceException
  {
    return loadRemovable(null);
  }

  /**
   * Loads a <code>List</code> of removable <code>PortalRole</code> objects.
   *
   * @return a <code>List</code> of <code>PortalRole</code> objects
   * @param con Database connection
   * @exception PersistenceException
   */
  @Override
  public BbList<PortalRole> loadRemovable(Connection con)
      throws PersistenceException
  {
    // The key has no parameters, so there is a single shared cached list for all callers.
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadRemovable");

    CacheEh cache = _pm.getCache();
    BbList<PortalRole> value = null;

    try
    {
      // The cached list is returned as-is; adding to or removing from it alters the cached copy.
      value = (BbList<PortalRole>) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache.", e);
    }

    if (value != null)
    {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("RowStatus", 0);
    query.addWhere("IsRemovable", Boolean.TRUE);

    value = super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return value;
  }

  /** @see blackboard.persist.role.PortalRoleDbLoader */
  @Override
  public BbList<PortalRole> loadAll()
      throws PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Loads all portal roles.
   *
   * @param con Database connection
   * @return list of all portal roles (removable and non-removable)
   * @exception PersistenceException if an error occurs
   */
  @Override
  public BbList<PortalRole> loadAll(Connection con)
      throws PersistenceException
  {
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadAll");

    CacheEh cache = _pm.getCache();
    BbList<PortalRole> value = null;

    try
    {
      value = (BbList<PortalRole>) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache.", e);
    }

    if (value != null)
    {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("RowStatus", 0);

    value = super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return value;
  }

  /**
   * Loads a list of all portal roles without using the cache.
   * @return List of portal roles
   * @throws PersistenceException if error occurs
   */
  @Override
  public BbList<PortalRole> loadAvailableRolesAll()
      throws PersistenceException
  {
    return loadAvailableRolesAll(null);
  }

  /**
   * Loads a list of all portal roles without using the cache.
   * @param connection database connection
   * @return List of portal roles
   * @throws PersistenceException if error occurs
   */
  @Override
  public BbList<PortalRole> loadAvailableRolesAll(Connection connection) throws PersistenceException
  {
    // Same query as loadAll but bypasses and never fills the cache, so it always reflects the
    // current table.
    BbList<PortalRole> value = null;
    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    query.addWhere("RowStatus", 0);
    value = super.loadList(query, connection);
    return value;
  }


  /**
   * Loads the default portal role.
   *
   * @return the default PortalRole
   * @exception PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadDefault()
      throws PersistenceException
  {
    return loadDefault(null);
  }

  /**
   * Loads the default portal role.
   *
   * @param con Database connection
   * @return the default PortalRole
   * @exception PersistenceException if an error occurs
   */
  @Override
  public PortalRole loadDefault(Connection con)
      throws PersistenceException
  {
    CacheKey ck = new CacheKey("PortalRoleDbLoader", "loadDefault");

    CacheEh cache = _pm.getCache();
    PortalRole value = null;

    try
    {
      value = (PortalRole) cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache.", e);
    }

    if (value != null)
    {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalRoleDbMap.MAP);
    // The default role is the active row whose role id is exactly "STUDENT"; if none exists this
    // throws rather than returning null.
    query.addWhere("RoleID", "STUDENT");
    query.addWhere("RowStatus", 0);

    value = super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }

    return value;
  }

  /**
  *
  * Loads all roles (both primary and secondary roles) for the specified
  * user. In case there is no secondary role for the user, then only
  * the primary role is returned.
  *
  * @param userId id for the user
  * @return BbList of all roles (both primary and secondary)
  * @throws PersistenceException if an error occurs
  */
  @Override
  public BbList<PortalRole> loadAllByUserId(Id userId)
      throws PersistenceException
  {
    return loadAllByUserId(userId, null);
  }

  /**
  *
  * Loads all roles (both primary and secondary roles) for the specified
  * user. In case there is no secondary role for the user, then only
  * the primary role is returned.
  *
  * @param userId id for the user
  * @param c database connection
  * @return BbList of all roles (both primary and secondary)
  * @throws PersistenceException if an error occurs
  */
  @Override
  public BbList<PortalRole> loadAllByUserId(Id userId, Connection c)
      throws PersistenceException
  {
    // Secondary roles are loaded first and the primary role is appended last, so the primary is
    // always the final element.
    BbList<PortalRole> secondaryList = null;
    PortalRole primaryRole = null;
    // A copy: the list that loadSecondaryRolesByUserId returns may be the instance held in
    // UserPortalRoleCache, which must not take in the primary role.
    secondaryList = new BbList<PortalRole>(loadSecondaryRolesByUserId(userId, c));
    primaryRole = loadPrimaryRoleByUserId(userId, c);
    secondaryList.add(primaryRole);
    return secondaryList;
  }

  /**
   * Loads the primary <code>PortalRole</code> associated with this user.
   *
   * @param userId The user's internal Id
   * @return a fully initialized <code>PortalRole</code> object, or null
   * if no PortalRole matches the <code>User</code>'s Id
   * @exception PersistenceException
   */
  @Override
  public PortalRole loadPrimaryRoleByUserId(Id userId)
      throws PersistenceException
  {
    return loadPrimaryRoleByUserId(userId, null);
  }

  /**
   * Loads the primary <code>PortalRole</code> associated with this user.
   *
   * @param userId The user's internal Id
   * @param conn Database connection
   * @return a fully initialized <code>PortalRole</code> object, or null
   * if no PortalRole matches the <code>User</code>'s Id
   * @exception PersistenceException
   */
  @Override
  public PortalRole loadPrimaryRoleByUserId(Id userId, Connection conn)
      throws PersistenceException
  {
    // cache first
    PortalRole portalRole = null;
    // Per-user roles are held in UserPortalRoleCache, not the loader cache, so refreshCache does
    // not clear them; the persister flushes it explicitly.
    UserPortalRoleCache userPortalRoleCache = UserPortalRoleCache.getInstance();
    portalRole = userPortalRoleCache.getPrimaryRoleByUserId(userId);

    if (portalRole != null)
    {
      return portalRole;
    }

    LoadPrimaryRoleByUserIdQuery query = new LoadPrimaryRoleByUserIdQuery(userId);
    portalRole = super.loadObject(query, conn);
    // The result is stored only after a successful load; a failed load throws before caching.
    userPortalRoleCache.putPrimaryRoleByUserId(userId, portalRole);
    return portalRole;
  }

  /**
   * Loads a <code>List</code> of secondary <code>PortalRole</code> objects, which are
   * associated with this user.
   *
   * @return a <code>List</code> of <code>PortalRole</code> objects
   * @exception PersistenceException
   */
  @Override
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId)
      throws PersistenceException
  {
    return loadSecondaryRolesByUserId(userId, null);
  }

  /**
   * Loads a <code>List</code> of secondary <code>PortalRole</code> objects, which are
   * associated with this user.
   *
   * @return a <code>List</code> of <code>PortalRole</code> objects
   * @param con Database connection
   * @exception PersistenceException
   */
  @Override
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, Connection con)
      throws PersistenceException
  {
    BbList<PortalRole> portalRoles = null;
    UserPortalRoleCache userPortalRoleCache = UserPortalRoleCache.getInstance();
    portalRoles = userPortalRoleCache.getSecondaryRoleByUserId(userId);

    if (portalRoles != null)
    {
      return portalRoles;
    }

    LoadSecondaryRolesByUserIdQuery ql =
        new LoadSecondaryRolesByUserIdQuery(userId);
    // An empty list is a non-null result, so a user with no secondary roles is cached too and not
    // re-queried.
    portalRoles = super.loadList(ql, con);
    userPortalRoleCache.putSecondaryRoleByUserId(userId, portalRoles);
    return portalRoles;
  }

  /**
  * Loads secondary role(s) for the specified user.
  * @param userId
  * @param disableSecondaryRolesFlag
  * @return
  * @throws PersistenceException
  */
  @Override
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean disableSecondaryRolesFlag)
      throws PersistenceException
  {
    return loadSecondaryRolesByUserId(userId, disableSecondaryRolesFlag, null);
  }

  /**
  * Loads secondary role(s) for the specified user.
  * @param userId
  * @param disableSecondaryRolesFlag
  * @param conn Database connection
  * @return
  * @throws PersistenceException
  */
  @Override
  public BbList<PortalRole> loadSecondaryRolesByUserId(Id userId, boolean disableSecondaryRolesFlag, Connection conn)
      throws PersistenceException
  {
    // Not cached, because the flag selects a different set of user-role rows than the cached
    // variant.
    LoadSecondaryRolesByUserIdQuery ql =
        new LoadSecondaryRolesByUserIdQuery(userId, disableSecondaryRolesFlag);
    BbList<PortalRole> portalRoles = super.loadList(ql, conn);
    return portalRoles;
  }  

  /**
   * This class loads portal roles by role id.
   *
   */
  private static class LoadByRoleIdQuery
  extends UnmarshallSelectQuery
  {
    String _roleId = null;

    public LoadByRoleIdQuery(String id)
    {
      _roleId = id;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um =
        new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
      sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr");
      // LOWER on both sides makes the match case-insensitive, so "student" and "STUDENT" find the
      // same row.
      sql.append(" WHERE LOWER(role_id) = LOWER(?)");
      sql.append(" AND row_status = 0");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Bound through DbUtil.setNString with the Oracle flag, so the parameter type follows the
      // database in use.
      DbUtil.setNString(stmt, 1, _roleId, _bbDatabase.isOracle());
      return stmt;
    }

  }  //End LoadByRoleIdQuery Class

  /**
  *
  * This class loads secondary roles for users.
  *
  */
 private static class LoadSecondaryRolesByUserIdQuery
   extends UnmarshallSelectQuery
 {
   /**
    * Starts unset so prepareStatement's assertIsSet fails if no id was supplied.
    */
   Id _userId = Id.UNSET_ID;
   boolean disableSecondaryRolesFlag = false;

   public LoadSecondaryRolesByUserIdQuery(Id id)
   {
      _userId = id;
   }
   public LoadSecondaryRolesByUserIdQuery(Id id, boolean disableRolesFlag)
   {
       _userId = id;
       disableSecondaryRolesFlag = disableRolesFlag;
   }

   @Override
   protected DbUnmarshaller createUnmarshaller()
   {
     DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
     return um;
   }

   @Override
   protected Statement prepareStatement(Connection con)
     throws SQLException, PersistenceException
   {
     StringBuilder sql = new StringBuilder();

     sql.append(
         "SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
     sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr, ");
     sql.append(
       "      " + UserRoleDbMap.MAP.getTableName() + " ur");
     sql.append(" WHERE ur.users_pk1 = ?");
     sql.append("       AND pr.row_status = 0");
     // With the flag off, only active user-role links are joined; with it on, only inactive ones;
     // active portal roles are required either way.
     if (!disableSecondaryRolesFlag) {
         sql.append("       AND ur.row_status = 0");
     }
     if (disableSecondaryRolesFlag) {
         sql.append("       AND ur.row_status != 0");
     }
     sql.append("       AND pr.pk1 = ur.institution_roles_pk1");

     // Checked before the statement is prepared, so an unset id fails without a database round
     // trip.
     _userId.assertIsSet();
     PreparedStatement stmt = con.prepareStatement(sql.toString());
     Bb5Util.setId(stmt, 1, _userId);
     return stmt;
   }
 }

 /**
 * This class loads <code>PortalRole</code> of a specified user.
 *
 */
 private static class LoadPrimaryRoleByUserIdQuery
     extends UnmarshallSelectQuery
 {
   Id _userId = Id.UNSET_ID;

   public LoadPrimaryRoleByUserIdQuery(Id id)
   {
     _userId = id;
   }

   @Override
   protected DbUnmarshaller createUnmarshaller()
   {
     DbBbObjectMapUnmarshaller um =
       new DbBbObjectMapUnmarshaller(PortalRoleDbMap.MAP, "pr");
     return um;
   }

   @Override
   protected Statement prepareStatement(Connection con)
       throws SQLException, PersistenceException
   {
     StringBuilder sql = new StringBuilder();
     sql.append("SELECT " + PortalRoleDbMap.MAP.getSelectColumnListSql("pr"));
     sql.append(" FROM " + PortalRoleDbMap.MAP.getTableName() + " pr, ");
     sql.append("      " + UserDbMap.MAP.getTableName() + " u");
     sql.append(" WHERE u.pk1 = ?");
     sql.append("       AND pr.row_status = 0");
     // The primary role comes from the user row's own institution_roles_pk1, not from the
     // user-role link table.
     sql.append("       AND pr.pk1 = u.institution_roles_pk1");

     // An unset user id is rejected before any SQL is prepared.
     _userId.assertIsSet();
     PreparedStatement stmt = con.prepareStatement(sql.toString());
     Bb5Util.setId(stmt, 1, _userId);
     return stmt;
   }

 } //End LoadPrimaryRoleByUserIdQuery class

}
