/*
 * Writes and deletes avl_crit rows using the shared AvailabilityCriteriaDbMap. Overloads without a
 * Connection pass null on to the ones that take one. persist hands the object and the map to the
 * base class, and deleteById first checks the delete permission and then runs a delete procedure
 * query keyed on the id property.
 */
package blackboard.persist.content.avlrule.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * AvailabilityCriteria Database Persister Impl.
 */
public class AvailabilityCriteriaDbPersisterImpl extends NewBaseDbPersister<AvailabilityCriteria> implements AvailabilityCriteriaDbPersister
{
	public void init(BbPersistenceManager pm, AppVersion appVersion)
	{
		super.init(pm, appVersion);
	}

	public void persist(AvailabilityCriteria target) throws ValidationException, PersistenceException
	{
		persist(target, null);
	}

	public void persist(AvailabilityCriteria target, Connection con) throws ValidationException, PersistenceException
	{
		super.doPersist(AvailabilityCriteriaDbMap.MAP, target, con);
	}

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
		// The permission check runs before any query is built, so no delete is attempted until it
		// has returned.
		SecurityUtil.checkPermission(_deletePermission);

		DeleteProcedureQuery query = new DeleteProcedureQuery(AvailabilityCriteriaDbMap.MAP);
		// The parameter name "id" matches the property name of the pk1 mapping in
		// AvailabilityCriteriaDbMap.
		query.addParameter("id", id);
		super.runQuery(query, con);
	}
}
