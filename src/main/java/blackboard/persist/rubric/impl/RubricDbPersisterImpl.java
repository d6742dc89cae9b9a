/*
 * Writes Rubric records: full saves through the inherited doPersist, hard deletes by id or by work
 * context, and single-column updates of the work context, public flag and deleted flag. Each
 * no-connection overload forwards null to its connection-taking twin, and every query is built on
 * the rubric mapping.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.GregorianCalendar;

/**
 * Implementation of the RubricDbPersister API.
 * 
 */
public class RubricDbPersisterImpl extends NewBaseDbPersister<Rubric> implements RubricDbPersister {
	
	/**
	 * Default constructor.
	 */
	public RubricDbPersisterImpl() {
		super(false);
	}

	/** 
	 * {@inheritDoc}
	 */
	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
		// Removes the row outright; updateDeletedInd is the soft-delete alternative that keeps it.
		DeleteByIdQuery query = new DeleteByIdQuery(RubricMappingFactory.getMap(), "id", id);
		super.runQuery(query, con);		
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void deleteAllByWorkContextId(Id workContextId) throws KeyNotFoundException, PersistenceException {
		deleteAllByWorkContextId(workContextId, null);
	}

	public void deleteAllByWorkContextId(Id workContextId, Connection con) throws KeyNotFoundException, PersistenceException {
	
		// Keyed on workContextId, so every rubric in that context is removed, not just one row.
		DeleteByIdQuery query = new DeleteByIdQuery(RubricMappingFactory.getMap(), "workContextId", workContextId);
		super.runQuery(query, con);
	}

	/** 
	 * {@inheritDoc}
	 */
	public void persist(Rubric rubric) throws ValidationException, PersistenceException { 
		persist(rubric, null);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void persist(Rubric rubric, Connection con) throws ValidationException, PersistenceException {
		// Update the modified date.
		rubric.setModifiedDate(GregorianCalendar.getInstance());
		
		// The modified date was set on the caller's Rubric before this call, so the object passed
		// in is changed even if doPersist then fails.
		super.doPersist(RubricMappingFactory.getMap(), rubric, con);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	public void updateWorkContextId(Id rubricId, Id workContextId) throws KeyNotFoundException, PersistenceException {
		updateWorkContextId(rubricId, workContextId, null);
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateWorkContextId(Id rubricId, Id workContextId, Connection con) throws KeyNotFoundException, PersistenceException {
		GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
		
		// Only workContextId changes; the modified date is left as is, unlike in persist.
		query.set("workContextId", workContextId);
		
		Criteria crit = query.getCriteria();
		crit.add(crit.equal("id", rubricId));
		
		super.runQuery(query, con);
	}
	
	public void updatePublicInd(Id rubricId, boolean isPublic) throws KeyNotFoundException, PersistenceException {
		updatePublicInd(rubricId, isPublic, null);		
	}

	public void updatePublicInd(Id rubricId, boolean isPublic, Connection con) throws KeyNotFoundException, PersistenceException {
		GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
		
		query.set("public", isPublic);
		
		Criteria crit = query.getCriteria();
		// The where clause matches a single id, so only that rubric's public flag changes.
		crit.add(crit.equal("id", rubricId));
		
		super.runQuery(query, con);
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateDeletedInd(Id rubricId, boolean isDeleted)
			throws KeyNotFoundException, PersistenceException {
		updateDeletedInd(rubricId, isDeleted, null);													 
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateDeletedInd(Id rubricId, boolean isDeleted, Connection con)
			throws KeyNotFoundException, PersistenceException {
		GenericUpdateQuery query = new GenericUpdateQuery(RubricMappingFactory.getMap());
		
		// Soft delete: sets the flag that the loaders filter on, so the rubric drops out of them
		// while loadAnyStatusById still finds it.
		query.set("deleted", isDeleted);
		
		Criteria crit = query.getCriteria();
		crit.add(crit.equal("id", rubricId));
		
		super.runQuery(query, con);
	}

}
