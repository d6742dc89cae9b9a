/*
 * Loads UserRole rows by id, by user, by portal role, or by user and portal role together. Each
 * lookup builds a SimpleSelectQuery over UserRoleDbMap with an extra condition of RowStatus 0.
 * Single-row lookups go through loadObject and list lookups go through loadList, and each
 * one-argument form passes a null connection to its overload.
 */
package blackboard.persist.user.impl;

import blackboard.base.BbList;
import blackboard.data.user.UserRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.user.UserRoleDbLoader;

import java.sql.Connection;

/**
 *  A database loader for UserRole objects; only rows with row status 0 are loaded.
 */
public class UserRoleDbLoaderImpl
  extends NewBaseDbLoader<UserRole>
  implements UserRoleDbLoader
{
	public final UserRole loadById(Id id)
	throws KeyNotFoundException, PersistenceException
	{
		return loadById(id, null);
	}

	/**
	 * @see blackboard.persist.impl.BaseDbLoader#loadById(Id, Connection)
	 */
	public final UserRole loadById(Id id, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SimpleSelectQuery query =
			new SimpleSelectQuery(UserRoleDbMap.MAP);
		// The logical names "id", "RowStatus", "UserId" and "PortalRoleId" must match the mappings
		// in UserRoleDbMap, which turn them into pk1, row_status, users_pk1 and
		// institution_roles_pk1.
		query.addWhere("id", id);
        query.addWhere("RowStatus", 0);
		return (UserRole)super.loadObject(query, con);
	}

	/**
	 * @see blackboard.persist.user.UserRoleDbLoader#loadByUserId(Id)
	 */
	public final BbList<UserRole> loadByUserId(Id userId)
	throws KeyNotFoundException, PersistenceException
	{
		return loadByUserId(userId, null);
	}

	/**
	 * @see blackboard.persist.user.UserRoleDbLoader#loadByUserId(Id,
	 *      Connection)
	 */
	public final BbList<UserRole> loadByUserId(Id userId, Connection con)
	  throws KeyNotFoundException, PersistenceException
  	{
		SimpleSelectQuery query = 
			new SimpleSelectQuery(UserRoleDbMap.MAP);
		// Returns only the user's role rows with row status 0, sorted by the user id column.
		query.addWhere("UserId", userId);
		query.addWhere("RowStatus", 0);
		query.addOrderBy("UserId");

  		return (BbList<UserRole>)super.loadList(query, con);
  	}
	
  /**
   * @see blackboard.persist.user.UserRoleDbLoader#loadByPortalRoleId(Id)
   */
  @SuppressWarnings("unchecked")
  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByPortalRoleId(portalRoleId, null);
  }

  /**
   * @see blackboard.persist.user.UserRoleDbLoader#loadByPortalRoleId(Id, Connection)
   */
  @SuppressWarnings("unchecked")
  public BbList<UserRole> loadByPortalRoleId(Id portalRoleId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = 
      new SimpleSelectQuery(UserRoleDbMap.MAP);
    // Returns only rows with row status 0 for this portal role, sorted by the portal role column.
    query.addWhere("PortalRoleId", portalRoleId);
    query.addWhere("RowStatus", 0);
    query.addOrderBy("PortalRoleId");
    return (BbList<UserRole>)super.loadList(query, con);  
  }

  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByUserIdAndPortalRoleId(userId, portalRoleId, null);
  }

  public UserRole loadByUserIdAndPortalRoleId(Id userId, Id portalRoleId, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // Both ids must match and the row status must be 0, so a user holding the role only on a row
    // with another status is not found.
    SimpleSelectQuery query = new SimpleSelectQuery(UserRoleDbMap.MAP);
    query.addWhere("UserId", userId);
    query.addWhere("PortalRoleId", portalRoleId);
    query.addWhere("RowStatus", 0);
    return (UserRole)super.loadObject(query, con);
  }
}
