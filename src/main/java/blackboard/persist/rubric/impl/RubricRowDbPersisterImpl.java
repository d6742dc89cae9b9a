/*
 * Saves and deletes RubricRow records in rubric_row using the shared map from
 * RubricRowMappingFactory. Each public operation without a Connection delegates to its overload
 * with null. That overload builds a delete query or calls doPersist on the base persister.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricRowDbPersister;

import java.sql.Connection;

/**
 * Implementation of the RubricRowDbPersister.
 *
 */
public class RubricRowDbPersisterImpl extends NewBaseDbPersister<RubricRow> implements RubricRowDbPersister {

	/**
	 * Default constructor.
	 */
	public RubricRowDbPersisterImpl() {
		
		super(false);
		
	}

	@Override
	public void deleteById(Id rubricRowId) throws KeyNotFoundException, PersistenceException {
		
		this.deleteById(rubricRowId, null);
		
	}
	
	@Override
	public void deleteById(Id rubricRowId, Connection con) throws KeyNotFoundException, PersistenceException {
		
		DeleteByIdQuery query = new DeleteByIdQuery(RubricRowMappingFactory.getMap(), "id", rubricRowId);
		
		super.runQuery(query, con);
		
	}

	@Override
	public void deleteAllByRubricId(Id rubricId) 
			throws KeyNotFoundException, PersistenceException {
		
		this.deleteAllByRubricId(rubricId, null);
		
	}
	
	@Override
	public void deleteAllByRubricId(Id rubricId, Connection con)
			throws KeyNotFoundException, PersistenceException {
		
		// The key handed to DeleteByIdQuery is the rubricId property, not id. The delete is
		// therefore matched on the rubric_pk1 column and can reach every row of the given rubric.
		DeleteByIdQuery dQ = new DeleteByIdQuery(RubricRowMappingFactory.getMap(), "rubricId", rubricId);
		
		super.runQuery(dQ, con);
		
	}
	
	@Override
	public void persist(RubricRow rRow) throws ValidationException, PersistenceException {
		
		this.persist(rRow, null);
		
	}
	
	@Override
	public void persist(RubricRow rRow, Connection con) throws ValidationException, PersistenceException {
		
		// The columns written by doPersist come from the Use settings in RubricRowMappingFactory.
		super.doPersist(RubricRowMappingFactory.getMap(), rRow, con);
		
	}
	
}
