package blackboard.persist.user.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.user.UserRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.role.impl.UserPortalRoleCache;
import blackboard.persist.user.UserRoleDbLoader;
import blackboard.persist.user.UserRoleDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 *  A database persister for UserRole objects.
 *
 */

public class UserRoleDbPersisterImpl
	extends NewBaseDbPersister<UserRole>
	implements UserRoleDbPersister
{
	private final PersistPermission _persistPermission = new PersistPermission("UserRole", "persist");
	private final PersistPermission _deletePermission = new PersistPermission("UserRole", "delete");

	public UserRoleDbPersisterImpl()
	{
		super();
	}

	/**
	 * @see blackboard.persist.DbObjectPersister#init(BbPersistenceManager, AppVersion)
	 */
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}

	/**
	 * @see blackboard.persist.DbObjectPersister#persist(blackboard.persist.PersistableSurrogate)
	 */
	public void persist(UserRole target)

	throws ValidationException, PersistenceException
	{
		persist(target, null);
	}

	/**
	 * @see blackboard.persist.DbObjectPersister#persist(blackboard.persist.PersistableSurrogate,
	 *      Connection)
	 */
	public void persist(UserRole target, Connection con)

	throws ValidationException, PersistenceException
	{
	  SecurityUtil.checkPermission(_persistPermission);
		// ensure changes go to the correct DB table(s)
		super.doPersist(UserRoleDbMap.MAP, target, con);
		
    // The cache is flushed only after doPersist returns; if it throws, this line is never reached.
    UserPortalRoleCache.getInstance().flushEntry(target.getUserId());
	}
	
  /**
   *  @see blackboard.persist.DbObjectPersister#deleteById(Id)
   */
  public void deleteById(Id id)
  throws KeyNotFoundException, PersistenceException
  {
      deleteById(id, null, false);
  }

	/**
	 *  @see blackboard.persist.user.UserRoleDbPersister#deleteById(Id, boolean)
	 */
	public void deleteById(Id id, boolean cacheFlushed)
	throws KeyNotFoundException, PersistenceException
	{
	    deleteById(id, null, cacheFlushed);
	}

	/**
	 * Deletes the user role with the given id.
	 * 
	 * @param id <code>Id</code> associated with the object to delete
	 * @param con a connection which already has a transaction in progress.
	 * @throws KeyNotFoundException if the object wasn't found.
	 * @throws PersistenceException if the delete fails.
	 */
	public void deleteById(Id id, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
	    deleteById(id, con, false);
	}
	
	   /**
   * @param id <code>Id</code> associated with the object to delete
   * @param con a connection which already has a transaction in progress.
   * @param cacheFlushed boolean value indicating if the cache has been
   * flushed by the caller or not ... no update should be done if it is true,
   * it can be set to true if the caller knows which object will be deleted
   * before calling this method
   *
   * @throws KeyNotFoundException if the object wasn't found.
   * @throws PersistenceException if the delete fails.
   */
  public void deleteById(Id id, Connection con, boolean cacheFlushed)
  throws KeyNotFoundException, PersistenceException
  {
      // Without the delete permission nothing is loaded, deleted or flushed.
      SecurityUtil.checkPermission(_deletePermission);
      

      
      /*
       *  We need to find out who was the user for whom this user role was deleted. If we can't locate
       *  the user to flush, flush whole cache.
       */
      Id userIdToFlush = null;
      boolean flushEverything = false;
      
      // When the caller says the cache is already flushed, the role is not loaded and the finally
      // flushes nothing.
      if (!cacheFlushed)
      {
          try
          {
              // This loader only returns rows with row status 0, so for any other row status the
              // load fails and the whole cache is flushed.
              UserRole ur = UserRoleDbLoader.Default.getInstance().loadById(id);
              
              if (ur != null)
              {
                  userIdToFlush = ur.getUserId();
              }
          } catch (Exception ignore)
          {
              LogServiceFactory.getInstance().logError("Error loading user role " + id.toExternalString() + " before deleting it", ignore);
              // Without the owning user, only a full flush is sure to remove the stale entry.
              flushEverything = true;
          }
      }      
    
      try
      {
          // db-persist always does a hard delete
          DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
          query.addParameter("id", id);
          super.runQuery(query, con);
      }
      finally
      {
          // Runs even if the delete fails, since the row may be partly gone.
          if (userIdToFlush != null)
          {
              UserPortalRoleCache.getInstance().flushEntry(userIdToFlush);
          } 
          else if (flushEverything)
          {
              UserPortalRoleCache.getInstance().flushAll();
          }
      }
  }
	
	/**
	 * Delete all User Roles for the given User ID.
	 * 
	 * @param userId
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
  public void deleteAllByUserId(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteAllByUserId(userId, null);
  }

  /**
   * Delete all User Roles for the given User ID.
   * 
   * @param userId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteAllByUserId(Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Deleting by user checks the persist permission, not the delete permission.
    SecurityUtil.checkPermission(_persistPermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    query.addParameter("UserId", userId);
    super.runQuery(query, con);

    // One flush covers every deleted row, since all belong to this user.
    UserPortalRoleCache.getInstance().flushEntry(userId);
  }

  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteByUserIdAndInstitutionRoleId(userId, instRoleId, null);
  }

  public void deleteByUserIdAndInstitutionRoleId(Id userId, Id instRoleId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Also checks the persist permission rather than the delete permission.
    SecurityUtil.checkPermission(_persistPermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(UserRoleDbMap.MAP);
    query.addParameter("UserId", userId);
    query.addParameter("PortalRoleId", instRoleId);
    super.runQuery(query, con);

    UserPortalRoleCache.getInstance().flushEntry(userId);
  }
}
