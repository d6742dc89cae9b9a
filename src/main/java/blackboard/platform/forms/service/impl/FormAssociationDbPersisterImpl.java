/*
 * Saves and deletes FormAssociation rows through FormAssociationDbMap.MAP, deleting either one
 * link by id or every link of a form. Overloads without a connection pass null to their
 * connection-taking versions.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.forms.service.FormAssociationDbPersister;

import java.sql.Connection;

/**
 * The base persister is typed on Identifiable rather than FormAssociation, so the narrower
 * FormAssociation type is enforced only by the persist signatures here.
 */
public class FormAssociationDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements
		FormAssociationDbPersister {

	public FormAssociationDbPersisterImpl() {
		super(false);
	}

	public void deleteById(Id id, Connection con)
			throws KeyNotFoundException, PersistenceException {
		runQuery(new DeleteByIdQuery(FormAssociationDbMap.MAP, "id", id), con);
	}

	public void deleteById(Id id) throws KeyNotFoundException,
			PersistenceException {
		deleteById(id, null);
	}

	public void deleteByFormId(Id formId, Connection con)
			throws KeyNotFoundException, PersistenceException {
		// Removes all associations whose form_pk1 equals formId, not just a single row.
		runQuery(new DeleteByIdQuery(FormAssociationDbMap.MAP, "formId", formId),
				con);
	}

	public void deleteByFormId(Id formId) throws KeyNotFoundException,
			PersistenceException {
		deleteByFormId(formId, null);
	}

	public void persist(FormAssociation fa, Connection con)
			throws ValidationException, PersistenceException {
		// doPersist writes the entity_id and form_pk1 columns using the mappings registered in
		// FormAssociationDbMap's static block.
		doPersist(FormAssociationDbMap.MAP, fa, con);
	}

	public void persist(FormAssociation fa) throws ValidationException,
			PersistenceException {
		persist(fa, null);
	}
}
