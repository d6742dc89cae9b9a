/*
 * Writes User records to the database and deletes them, checking a permission first, raising a
 * user lifecycle event after each change and flushing the user cache afterwards. Saving picks a
 * created or a modified event from whether the target's id still needs an insert, and a modified
 * event receives the stored user as it was loaded just before the write. A database error whose
 * message reports the user limit becomes a MaxUsersLicenseLimitException with a localized message.
 * Observer links between two users are created through a private stored procedure query.
 */
package blackboard.persist.user.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.role.impl.UserPortalRoleCache;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.user.event.UserLifecycleEventManagerFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 *  A database persister for User objects.
 */
public class UserDbPersisterImpl
  extends NewBaseDbPersister<User>
  implements UserDbPersister
{
	/**
	 * Checked at the start of persist and assignObserver; the delete permission below guards only
	 * deleteById.
	 */
	private final PersistPermission _persistPermission = new PersistPermission("User", "persist");
	private final PersistPermission _deletePermission = new PersistPermission("User", "delete");

	/** Instantiate the DB cache*/
	private final UserCache _userCache = UserCache.getInstance();

	public UserDbPersisterImpl()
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
	public void persist(User target)

	throws ValidationException, PersistenceException, MaxUsersLicenseLimitException
	{
		persist(target, null);
	}

	/**
	 * @see blackboard.persist.DbObjectPersister#persist(blackboard.persist.PersistableSurrogate,
	 *      Connection)
	 */
	public void persist(User target, Connection con)

	throws ValidationException, PersistenceException, MaxUsersLicenseLimitException
	{
		SecurityUtil.checkPermission(_persistPermission);

		// The update check and the old-user load run before doPersist so the modified event can
		// compare the stored values with the new ones; loading afterwards would return the values
		// just written.
		boolean isUpdate = !PersistUtil.willRequireInsert(target.getId());
		User oldUser = null;
		if (isUpdate)
		{
			UserDbLoaderEx userLoader = UserDbLoaderEx.Default.getInstance();
			oldUser = userLoader.loadByIdIgnoreRowStatus(target.getId());
		}

		try
		{
			// ensure changes go to the correct DB table(s)
			super.doPersist(UserDbMap.MAP, target, con);

			if (isUpdate)
			{
				UserLifecycleEventManagerFactory.getInstance().handleUserModified(oldUser, target);
			}
			else
			{
				// A new user's event receives only the id, read from the target after the write.
				UserLifecycleEventManagerFactory.getInstance().handleUserCreated(target.getId());
			}
		}
		catch (PersistenceException pe)
		{
			Throwable cause = pe.getNestedException();
			if (cause instanceof SQLException)
			{
				SQLException sqle = (SQLException)cause;
				String msg = sqle.getMessage();
				// Only a nested SQLException whose message contains this phrase is converted; any
				// other PersistenceException, or one whose message is null, is rethrown unchanged.
				// The plural users label from the user bundle is passed as an argument into the
				// platform bundle's limit message.
				if (null != msg && msg.indexOf("Number of users has reached the maximum limit") > -1)
				{
					String usersLabel = BundleManagerFactory.getInstance().getBundle("user")
							.getString("users.label.lowercase.plural");
					String userFriendlyErrorMsg = BundleManagerFactory.getInstance().getBundle("platform")
							.getString("db.persist.error.max.license.limit.reached", usersLabel);
					throw new MaxUsersLicenseLimitException(userFriendlyErrorMsg, sqle);
				}
			}
			throw pe;
		} finally
		{
			// Runs on success and on failure alike, so any cached copy of this user is dropped
			// even when the write threw.
			_userCache.flush(target);
		}
	}

	/**
	 *  @see blackboard.persist.DbObjectPersister#deleteById(Id)
	 */
	public void deleteById(Id id)
	throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	/**
	 * @param id <code>Id</code> associated with the object to delete
	 * @param con a connection which already has a transaction in progress.
	 * @throws KeyNotFoundException if the object wasn't found.
	 * @throws PersistenceException if the delete fails.
	 */
	public void deleteById(Id id, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		try
		{
			SecurityUtil.checkPermission(_deletePermission);

			// no-op on an invalid id
			if (_pm.isValidId(id))
			{
				// db-persist always does a hard delete
				DeleteProcedureQuery query = new DeleteProcedureQuery(UserDbMap.MAP);
				query.addParameter("id", id);
				super.runQuery(query, con);

				// The deleted event fires only after the delete query returns, so an invalid id or
				// a failing query raises no event.
				UserLifecycleEventManagerFactory.getInstance().handleUserDeleted(id);
			}
		} catch(PersistenceRuntimeException e)
		{
			e.convertToCheckedPE();
		} finally
		{
			// Both the user cache and the portal role cache drop the id even when it was invalid
			// or the delete failed.
			_userCache.flushById(id);
			UserPortalRoleCache.getInstance().flushEntry(id);
		}
	}


	public void assignObserver(Id observerId, Id userId)
			throws PersistenceException
	{
		assignObserver(observerId, userId, null);
	}

	/**
	 * Creates an observer link by running the observer_user_cr procedure through the persistence
	 * manager rather than through the base persister's runQuery.
	 */
	public void assignObserver(Id observerId, Id userId, Connection con)
			throws PersistenceException
	{
		SecurityUtil.checkPermission(_persistPermission);

		AssignObserverQuery query = new AssignObserverQuery(observerId, userId);
		_pm.runDbQuery(query, con);
	}


	/**
	 * Calls the observer_user_cr stored procedure with the observer and user ids as inputs and the
	 * new key pk1 as an output. Parameters are declared by name in the constructor and bound at
	 * the position the base query looks up for each name.
	 */
	private static class AssignObserverQuery
			extends StoredProcedureQuery
	{
		private Id _observerId = null;
		private Id _userId = null;

		public AssignObserverQuery(Id observerId, Id userId)
		{
			super("observer_user_cr");
			_observerId = observerId;
			_userId = userId;
			addInputParameter("observer_pk1");
			addInputParameter("users_pk1");
			addOutputParameter("pk1");
		}

		@Override
		protected void marshallParams(CallableStatement stmt)
				throws SQLException
		{
			Bb5Util.setId(stmt, getColumnPosition("observer_pk1"), _observerId);
			Bb5Util.setId(stmt, getColumnPosition("users_pk1"), _userId);

			if (!getUseResultSet())
			{
				// The output slot is registered as an integer only when results do not come back
				// through a result set.
				stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
			}
		}
	}

} // end of class UserDbPersisterImpl
