/*
 * Reads RubricRow objects from the rubric_row table through the map from RubricRowMappingFactory,
 * either one row by id or every row of a rubric. Each method without a Connection passes null to
 * its Connection-taking overload. That overload builds a SimpleSelectQuery and hands it to the
 * base loader.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.RubricRow;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricRowDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of the RubricRowDbLoader.
 *
 */
public class RubricRowDbLoaderImpl extends NewBaseDbLoader<RubricRow> implements RubricRowDbLoader {

	@Override
	public RubricRow loadById(Id id, Connection con) throws PersistenceException {
		
		SimpleSelectQuery query = new SimpleSelectQuery(RubricRowMappingFactory.getMap());
		
		query.addWhere("id", id);
		
		return super.loadObject(query, con);
		
	}

	@Override
	public RubricRow loadById(Id id) throws PersistenceException {
		
		return this.loadById(id, null);
		
	}
	
	@Override
	public List<RubricRow> loadAllByRubricId(Id rubricId, Connection con) throws PersistenceException {

		SimpleSelectQuery query = new SimpleSelectQuery(RubricRowMappingFactory.getMap());
		
		query.addWhere("rubricId", rubricId);
		
		// Rows come back sorted on the position column, and the boolean picks the sort direction.
		query.addOrderBy("position", true);
		
		return super.loadList(query, con);
		
	}

	@Override
	public List<RubricRow> loadAllByRubricId(Id rubricId) throws PersistenceException {

		return this.loadAllByRubricId(rubricId, null);
		
	}
	
}
