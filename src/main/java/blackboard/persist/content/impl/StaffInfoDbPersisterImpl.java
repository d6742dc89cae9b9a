/*
 * Saves and deletes staff information records. Each write first checks a named permission and then
 * passes StaffInfoDbMap.MAP to the operations of the base persister. Overloads without a
 * Connection pass null through to the base class.
 */
package blackboard.persist.content.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class StaffInfoDbPersisterImpl extends NewBaseDbPersister<StaffInfo>	implements	StaffInfoDbPersister
{
	/** The persist permission */
	private final PersistPermission _persistPermission =
		new PersistPermission("StaffInfo", "persist");
	/** The delete permission */
	private final PersistPermission _deletePermission =
		new PersistPermission("StaffInfo", "delete");

	public StaffInfoDbPersisterImpl()
	{
	}

	/**
	 * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
	 */
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		// Only delegates to the base class.
		super.init(pm, appVersion);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbPersister#persist(blackboard.data.content.StaffInfo)
	 */
	public void persist(StaffInfo staffInfo)
	throws ValidationException, PersistenceException
	{
		persist(staffInfo, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbPersister#persist(blackboard.data.content.StaffInfo, java.sql.Connection)
	 */
	public void persist(StaffInfo staffInfo, Connection con)
	throws ValidationException, PersistenceException
	{
		// The permission check runs before any database work is done.
		SecurityUtil.checkPermission(_persistPermission);

		super.doPersist(StaffInfoDbMap.MAP, staffInfo, con);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbPersister#deleteById(blackboard.persist.Id)
	 */
	public void deleteById(Id id)
	throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	/**
	 * @see blackboard.persist.content.StaffInfoDbPersister#deleteById(blackboard.persist.Id,
	 * java.sql.Connection)
	 */
	public void deleteById(Id id, Connection con)
	throws KeyNotFoundException, PersistenceException
	{
		SecurityUtil.checkPermission(_deletePermission);

		// Construct StoredProcedure
		DeleteProcedureQuery	query = new DeleteProcedureQuery(StaffInfoDbMap.MAP);
		query.addParameter("id", id);
		super.runQuery(query, con);
	}
}
