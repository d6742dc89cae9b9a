/*
 * Loads SystemRole records from the system_roles table through SystemRoleDbMap. It returns single
 * roles by id or identifier, filtered lists for administration, or the roles granted a given
 * entitlement. Only the identifier lookup is cached, under keys named "SystemRoleDbLoader", which
 * is the same name refreshCache filters on. loadBySystemRole reuses that cached identifier path.
 * Each method without a Connection delegates with null to its overload that takes one.
 */
package blackboard.platform.security.persist.impl;

import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.SystemRoleDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class SystemRoleDbLoaderImpl extends NewBaseDbLoader<SystemRole> implements SystemRoleDbLoader
{

  /////////////////////////////////////////////////////////////////////
  // methods
  /////////////////////////////////////////////////////////////////////

  /**
   * Loads the system role with the given id.
   */
  @Override
  public SystemRole loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection)null);
  }

  @Override
  public SystemRole loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    query.addWhere("id", id);

    // Not cached: every call runs the query.
    return (SystemRole)super.loadObject(query, con);
  }

  @Override
  public SystemRole loadByIdentifier(String strIdentifier) throws KeyNotFoundException, PersistenceException
  {
    return loadByIdentifier(strIdentifier, (Connection)null);
  }

  @Override
  public SystemRole loadByIdentifier(String strIdentifier, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheEh cache = _pm.getCache();
    // This literal must match the filter name in refreshCache, or clearing the cache would leave
    // these entries in place.
    CacheKey ck = new CacheKey("SystemRoleDbLoader", "loadByIdentifier");
    ck.addParameter(strIdentifier);

    SystemRole value = null;
    try
    {
      value = (SystemRole)cache.getValue(ck);
    }
    catch (Exception e)
    {
      // A cache read failure aborts the call rather than falling back to the database.
      throw new PersistenceException("Error retrieving object from cache.", e);
    }

    // Only a miss queries the database. If loadObject throws, nothing is cached, so an identifier
    // with no row is looked up again on each call.
    if (value == null)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
      query.addWhere("Identifier", strIdentifier);

      value = (SystemRole)super.loadObject(query, con);

      try
      {
        cache.addEntry(ck, value);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error caching object", e);
      }
    }

    return value;
  }

  @Override
  public final SystemRole loadBySystemRole(User.SystemRole sysRole) throws KeyNotFoundException, PersistenceException
  {
    return loadBySystemRole(sysRole, (Connection)null);
  }

  @Override
  public final SystemRole loadBySystemRole(User.SystemRole sysRole, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // Going through the enum's identifier means these lookups share the identifier cache.
    return loadByIdentifier(sysRole.getIdentifier(), con);
  }

  /**
   * Returns list of all defined system roles.
   */
  @Override
  public List<SystemRole> loadAll() throws PersistenceException
  {
    return loadAll((Connection)null);
  }

  @Override
  public List<SystemRole> loadAll(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);

    return super.loadList(query, con);
  }

  /**
   * Returns all system roles except the Guest, User, Integration and
   * Observer roles.
   */
  @Override
  public List<SystemRole> loadAllAdmin() throws PersistenceException
  {
    return loadAllAdmin((Connection)null);
  }

  @Override
  public List<SystemRole> loadAllAdmin(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    // All four not-equals conditions apply to the same query, matching the documented exclusion of
    // the Guest, User, Integration and Observer roles.
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Guest.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.User.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Integration.getIdentifier());
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Observer.getIdentifier());

    return super.loadList(query, con);
  }

  /**
   * Loads the list of all system roles that should be shown to the admin for user management.
   */
  @Override
  public List<SystemRole> loadAllManaged() throws PersistenceException
  {
    return loadAllManaged((Connection)null);
  }

  /**
   * Loads the list of all system roles that should be shown to the admin for user management.
   */
  @Override
  public List<SystemRole> loadAllManaged(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    query.addNotEqualsWhere("Identifier", SystemRole.Ident.Integration.getIdentifier());

    // Without the ENTERPRISE_OUTCOMES licence, the outcomes and templates admin roles are hidden
    // as well. The licence is checked on every call, and these lists are never cached.
    if (!LicenseManagerFactory.getInstance().isLicensed(LicenseComponent.ENTERPRISE_OUTCOMES))
    {
      query.addNotEqualsWhere("Identifier", "BB_OUTCOMES_ADMIN");
      query.addNotEqualsWhere("Identifier", "BB_TEMPLATES_ADMIN");
    }

    return super.loadList(query, con);
  }

  /**
   * Returns all system roles that are removable
   */
  @Override
  public List<SystemRole> loadRemovable() throws PersistenceException
  {
    return loadRemovable((Connection)null);
  }

  @Override
  public List<SystemRole> loadRemovable(Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleDbMap.MAP);
    query.addWhere("IsRemovable", true);

    return super.loadList(query, con);
  }

  /**
   * Loads all SystemRole have been granted for the specified entitlement.
   *
   */
  @Override
  public List<SystemRole> loadWithEntitlement(String uid) throws PersistenceException
  {
    return loadWithEntitlement(uid, (Connection)null);
  }

  @Override
  public List<SystemRole> loadWithEntitlement(String uid, Connection con) throws PersistenceException
  {
    // Not cached; rows come back ordered by the system_role identifier.
    LoadWithEntitlementQuery query = new LoadWithEntitlementQuery(uid);
    return super.loadList(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbLoader#refreshCache()
   */
  @Override
  public void refreshCache()
  {
    // Clears the identifier lookups, the only entries this class caches.
    FilterCacheByLoader filter = new FilterCacheByLoader("SystemRoleDbLoader");
    _pm.getCache().clear(filter);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.impl.BaseDbLoader#getCacheFileName()
   */
  @Override
  public String getCacheFileName()
  {
    return "system_roles_hashref.db";
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Inner class
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Selects the system roles granted the entitlement with the given uid.
   */
  private static class LoadWithEntitlementQuery extends UnmarshallSelectQuery
  {
    String _uid = null;

    public LoadWithEntitlementQuery(String uid)
    {
      _uid = uid;
    }

    /*
     * (non-Javadoc)
     * @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The "sr" alias must match the alias used in the SELECT column list and the FROM clause
      // below, so the unmarshaller reads the right columns.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(SystemRoleDbMap.MAP, "sr");
      return um;
    }

    /*
     * (non-Javadoc)
     * @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT " + SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" FROM " + SystemRoleDbMap.MAP.getTableName() + " sr,");
      sql.append("      " + SystemRoleEntitlementDbMap.MAP.getTableName() + " sre");
      // Roles and grants are joined on the system_role identifier string, not on pk1, so a role's
      // grants follow its identifier.
      sql.append(" WHERE sr.system_role = sre.system_role");
      sql.append("   AND sre.entitlement_uid = ?");
      sql.append(" ORDER BY sr.system_role");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      DbUtil.setString(stmt, 1, _uid);

      return stmt;
    }
  }
}
