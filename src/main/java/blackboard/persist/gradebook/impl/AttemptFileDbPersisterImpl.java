/*
 * Saves and deletes AttemptFile records, checking a persist or delete permission first. Persisting
 * writes the files row through the base doPersist and, only for a file whose id is not yet valid,
 * calls the attempt_files_cr stored procedure to add its join row. The form without a connection
 * opens the default connection with auto-commit off, commits on success and rolls back on any
 * failure. The connection form runs inside the caller's transaction. Deleting removes the
 * attempt_files row before the files row, both by the same id.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.AttemptFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * A persister for AttemptFile objects located in the database.
 * 
 */
public class AttemptFileDbPersisterImpl extends NewBaseDbPersister<AttemptFile> implements AttemptFileDbPersister
{
	/**
	 * Permission checked before persisting an AttemptFile.
	 */
	private final PersistPermission _persistPermission;

	/**
	 * Permission checked before deleting an AttemptFile.
	 */
	private final PersistPermission _deletePermission;

	public AttemptFileDbPersisterImpl()
	{
		_persistPermission = new PersistPermission("AttemptFile", "persist");
		_deletePermission = new PersistPermission("AttemptFile", "delete");
	}

	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}

	public void persist(AttemptFile target) throws PersistenceException
	{
		// The permission is checked here and again by the two-argument persist this method calls.
		SecurityUtil.checkPermission(_persistPermission);

		Connection conn = null;
		try
		{
			conn = ConnectionManager.getDefaultConnection();
			// Auto-commit is off so the files row and the join row commit together or roll back
			// together.
			conn.setAutoCommit(false);

			persist(target, conn);
			conn.commit();
		}
		catch (Exception exc)
		{
			DbUtil.rollbackConnection(conn);
			// Any failure, validation errors included, is rolled back and rethrown as a
			// PersistenceException with an empty message.
			throw new PersistenceException("", exc);
		}
		finally
		{
			// Released in finally so the connection goes back on both success and failure.
			ConnectionManager.releaseDefaultConnection(conn);
		}
	}

	public void persist(AttemptFile target, Connection con) throws ValidationException, PersistenceException
	{
		// With no connection given, the work goes to the form that manages its own connection and
		// transaction.
		if (con == null)
		{
			persist(target);
			return;
		}

		SecurityUtil.checkPermission(_persistPermission);

		// A new file also needs its row in the attempt_files join table
		boolean saveJoin = (!_pm.getContainer().isValidId(target.getId()));

		// saveJoin is decided before this write. The join call then reads target.getId(), so
		// parameter 1 of attempt_files_cr holds the file's key.
		super.doPersist(AttemptFileDbMap.MAP, target, con);

		if (saveJoin)
		{
			try
			{
				CallableStatement stmt = con.prepareCall("{call attempt_files_cr(?,?,?,?)}");
				try
				{
					Bb5Util.setId(stmt, 1, target.getId());
					Bb5Util.setId(stmt, 2, target.getAttemptId());
					// The file type goes in as its code, for example STUDENT becomes "S", using
					// the same mapping the loader uses to read it back.
					AttemptFileDbMap.FILE_TYPE_MAPPING.marshall(_pm.getContainer(), stmt, 3, target.getFileType());
					stmt.registerOutParameter(4, Types.INTEGER);
					stmt.execute();
				}
				finally
				{
					// Closed in finally so the statement is released even when execute throws.
					stmt.close();
				}
			}
			catch (Exception e)
			{
				// Procedure failures are wrapped as PersistenceException; the caller's connection
				// is left for the caller to roll back.
				throw new PersistenceException("", e);
			}
		}
	}

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The delete permission is checked before either table is touched.
		SecurityUtil.checkPermission(_deletePermission);

		// The join row is removed first, then the files row, both keyed by the file id.
		DeleteProcedureQuery attemptFilesQuery = new DeleteProcedureQuery(AttemptFileDbMap.ATTEMPT_FILES_MAP);
		attemptFilesQuery.addParameter("id", id);
		super.runQuery(attemptFilesQuery, con);

		DeleteProcedureQuery filesQuery = new DeleteProcedureQuery(AttemptFileDbMap.MAP);
		filesQuery.addParameter("id", id);
		super.runQuery(filesQuery, con);
	}
}
