/*
 * Saves and deletes organization category memberships against the shared table mapping. Each write
 * first checks a PersistPermission built in the constructor: the persist permission for saves and
 * the delete permission for deletes. Only after that check is the work handed to the base
 * persister. Overloads without a Connection pass null on to their Connection versions.
 */
package blackboard.persist.category.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.category.BbOrganizationCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryMembershipDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class OrganizationCategoryMembershipDbPersisterImpl
		extends NewBaseDbPersister<BbOrganizationCategoryMembership> implements
		OrganizationCategoryMembershipDbPersister {

	/**
	 * Both permissions are created once per instance and reused on every call.
	 */
	private final PersistPermission _persistPermission;
	private final PersistPermission _deletePermission;

	public OrganizationCategoryMembershipDbPersisterImpl() {
		_persistPermission = new PersistPermission(
				"OrganizationCategoryMembership", "persist");
		_deletePermission = new PersistPermission(
				"OrganizationCategoryMembership", "delete");
	}

	@Override
	public void init(BbPersistenceManager pm, AppVersion appVersion) {
		super.init(pm, appVersion);
	}

	@Override
	public void persist(BbOrganizationCategoryMembership categoryMembership)
			throws ValidationException, PersistenceException {
		persist(categoryMembership, null);
	}

	@Override
	public void persist(BbOrganizationCategoryMembership categoryMembership,
			Connection con) throws ValidationException, PersistenceException {
		// The permission check runs before any database work, so doPersist is reached only after
		// it returns.
		SecurityUtil.checkPermission(_persistPermission);
		// The map is passed in, so columns come from the mappings declared in
		// OrganizationCategoryMembershipDbMap.
		super.doPersist(OrganizationCategoryMembershipDbMap.MAP,
				categoryMembership, con);
	}

	@Override
	public void deleteById(Id id) throws KeyNotFoundException,
			PersistenceException {
		deleteById(id, null);
	}

	@Override
	public void deleteById(Id id, Connection con) throws KeyNotFoundException,
			PersistenceException {
		SecurityUtil.checkPermission(_deletePermission);

		// The delete is a procedure query over the same map. Its "id" parameter names the mapping
		// bound to pk1.
		DeleteProcedureQuery query = new DeleteProcedureQuery(
				OrganizationCategoryMembershipDbMap.MAP);
		query.addParameter("id", id);

		// The query runs on the given connection, which is null when reached through the
		// one-argument deleteById.
		super.runQuery(query, con);
	}

}
