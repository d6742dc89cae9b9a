package blackboard.platform.security.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.security.RoleEntitlement;
import blackboard.platform.security.persist.CourseRoleEntitlementDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The implementation class for CourseRoleEntitlementDbLoader
 *
 */
public class CourseRoleEntitlementDbLoaderImpl extends NewBaseDbLoader<RoleEntitlement> implements CourseRoleEntitlementDbLoader
{
  /**
   * Loads a CourseRoleEntitlement by its surrogate key
   */
  public RoleEntitlement loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a CourseRoleEntitlement by its surrogate key
   */
  public RoleEntitlement loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  /**
   * Loads CourseRoleEntitlements by a course role's identifier
   * 
   * @param strRoleIdentifier the course role identifier
   * @return List of RoleEntitlement
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier) throws PersistenceException
  {
    return loadByRoleIdentifier(strRoleIdentifier, null);
  }

  /**
   * Loads by an entitlement's UID
   * 
   * @param uid the entitlement's UID
   * @return List of RoleEntitlement objects
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByEntitlementId(String uid) throws PersistenceException
  {
    return loadByEntitlementId(uid, null);
  }

  /**
   * Loads by a set of entitlement UIDs
   * 
   * @param uid the entitlement UIDs
   * @return List of RoleEntitlement objects
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByEntitlementIds(Set<String> uid) throws PersistenceException
  {
    return loadByEntitlementIds(uid, null);
  }

  public RoleEntitlement loadByRoleIdentifierAndEntitlement(String strRoleIdentifier, String uid)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByRoleIdentifierAndEntitlement(strRoleIdentifier, uid, null);
  }

  /**
   * Loads CourseRoleEntitlements by a course role's identifier
   * 
   * @param strRoleIdentifier the course role identifier
   * @return List of RoleEntitlement
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByRoleIdentifier(String strRoleIdentifier, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    // Filters on the role's identifier string (the course_role column), not on the role's pk1.
    query.addWhere("roleIdentifier", strRoleIdentifier);
    return super.loadList(query, con);
  }

  /**
   * Load by an entitlement's UID
   * 
   * @param uid the entitlement's UID
   * @param con database connection to Use
   * @return List of RoleEntitlement objects
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByEntitlementId(String uid, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    query.addWhere("entitlementUid", uid);
    return super.loadList(query, con);
  }

  /**
   * Load by a set of entitlement UIDs
   * 
   * @param uid the entitlement UIDs
   * @param con database connection to Use
   * @return List of RoleEntitlement objects
   * @throws PersistenceException
   */
  public List<RoleEntitlement> loadByEntitlementIds(Set<String> uid, Connection con) throws PersistenceException
  {
    List<RoleEntitlement> emptyList = new ArrayList<RoleEntitlement>();
    // A null set is tolerated here and leads to the empty result below.
    Object[] entitlements = (uid != null) ? uid.toArray() : null;
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP, "cre");
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder("cre");
    boolean runQuery = false;
    // An empty or null set returns an empty list without querying, which also avoids building an
    // IN clause with no values.
    if (uid != null && uid.size() > 0)
    {
      criteria.add(builder.in("entitlementUid", entitlements));
      runQuery = true;
    }

    if (runQuery)
    {
      return super.loadList(query, con);
    }
    else
    {
      // A new mutable list is returned on each call, so callers may add to it.
      return emptyList;
    }
  }

  /**
   * Retrieves a CourseRoleEntitlement by its role identifier and entitlement
   * UID
   * 
   * @param strRoleIdentifier the course role identifier
   * @param uid the entitlement's UID
   * @param con the Connection to use
   * @return the CourseRoleEntitlement with the given role identifier and
   *         entitlement
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public RoleEntitlement loadByRoleIdentifierAndEntitlement(String strRoleIdentifier, String uid, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseRoleEntitlementDbMap.MAP);
    query.addWhere("roleIdentifier", strRoleIdentifier);
    // Both conditions must match; loadObject is expected to throw KeyNotFoundException when the
    // pair has no row.
    query.addWhere("entitlementUid", uid);
    return super.loadObject(query, con);
  }
}
