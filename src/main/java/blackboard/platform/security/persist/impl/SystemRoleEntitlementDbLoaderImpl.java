/*
 * Reads system role entitlement rows through the base loader. Each query is built from
 * SystemRoleEntitlementDbMap.MAP with a single equality condition on one mapped property. The id
 * lookup returns one object through loadObject. Lookups by role identifier or by entitlement UID
 * return lists through loadList, one RoleEntitlement per matching row. Each single-argument method
 * forwards to its connection overload with a null connection, which leaves the choice of
 * connection to the base class.
 */
package blackboard.platform.security.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.persist.SystemRoleEntitlementDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the SystemRoleEntitlement loader.
 * 
 */
public class SystemRoleEntitlementDbLoaderImpl extends NewBaseDbLoader<RoleEntitlement>
    implements SystemRoleEntitlementDbLoader {

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadById(blackboard.persist.Id)
   */
  @Override
  public RoleEntitlement loadById(Id id) throws KeyNotFoundException, PersistenceException {
    // A null connection leaves connection handling to the base loader.
    return loadById(id, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadById(blackboard.persist.Id,
   * java.sql.Connection)
   */
  @Override
  public RoleEntitlement loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // "id" is the property name from the map, where it is bound to column pk1, not a column name.
    query.addWhere("id", id);

    // loadObject returns the single mapped RoleEntitlement for the key.
    return super.loadObject(query, con);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadByRoleIdentifier(java.lang.String)
   */
  @Override
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier) throws PersistenceException {
    return loadByRoleIdentifier(strRoleIdentifier, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadByRoleIdentifier(java.lang.String,
   * java.sql.Connection)
   */
  @Override
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier, Connection con)
      throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // roleIdentifier maps to column system_role; a role granted three entitlements yields a list
    // of three RoleEntitlement objects.
    query.addWhere("roleIdentifier", strRoleIdentifier);

    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadByEntitlementId(java.lang.String)
   */
  @Override
  public List<RoleEntitlement> loadByEntitlementId(String uid) throws PersistenceException {
    return loadByEntitlementId(uid, null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.security.persist.SystemRoleEntitlementDbLoader#loadByEntitlementId(java.lang.String,
   * java.sql.Connection)
   */
  @Override
  public List<RoleEntitlement> loadByEntitlementId(String uid, Connection con) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRoleEntitlementDbMap.MAP);
    // Matches column entitlement_uid, so the list holds one entry for every role that has been
    // granted this entitlement.
    query.addWhere("entitlementUid", uid);

    return super.loadList(query, con);
  }
}
