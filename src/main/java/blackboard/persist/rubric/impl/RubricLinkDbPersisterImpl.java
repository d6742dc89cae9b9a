/*
 * Deletes, saves and updates rubric_link rows for RubricLink objects. Each operation comes in a
 * pair: the form without a Connection calls the Connection-taking form with null. That form builds
 * a query against the shared map from RubricLinkMappingFactory and hands it to the base class's
 * runQuery or doPersist. Property names used in the queries, such as evalEntityId and
 * subRubricAssociationId, must be names registered in that map.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.query.Criteria;

import java.sql.Connection;

/**
 * Implementation of the RubricLinkDbPersister.
 *
 */
public class RubricLinkDbPersisterImpl extends NewBaseDbPersister<RubricLink> implements RubricLinkDbPersister {

	/**
	 * Default constructor.
	 */
	public RubricLinkDbPersisterImpl() {

		super(false);

	}

	@Override
	public void deleteById(Id linkId) throws KeyNotFoundException, PersistenceException {
		
		this.deleteById(linkId, null);
		
	}
	
	@Override
	public void deleteById(Id linkId, Connection con) throws KeyNotFoundException, PersistenceException {
	
		// Targets a single link by its id property, which the mapping stores in the pk1 column.
		DeleteByIdQuery query = new DeleteByIdQuery(RubricLinkMappingFactory.getMap(), "id", linkId);
		
		super.runQuery(query, con);
	
	}
	
	@Override
	public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evalEntityId, Connection con) throws KeyNotFoundException, PersistenceException {
	
		DeleteQuery dQ = new DeleteQuery(RubricLinkMappingFactory.getMap());
		// Two equality conditions go into the one criteria, on rubric_pk1 and on eval_entity_pk1,
		// so the delete is narrowed by both ids rather than by primary key.
		dQ.getCriteria().add(dQ.getCriteria().equal("rubricId", rubricId));
		dQ.getCriteria().add(dQ.getCriteria().equal("evalEntityId", evalEntityId));
		
		super.runQuery(dQ, con);
	
	}

	@Override
	public void deleteByRubricIdAndEvalEntityId(Id rubricId, Id evalEntityId) throws KeyNotFoundException, PersistenceException {

		this.deleteByRubricIdAndEvalEntityId(rubricId, evalEntityId, null);
		
	}
	
	@Override
	public void deleteByEvaluationEntityId(Id evaluationEntityId)
			throws KeyNotFoundException, PersistenceException {
		
		this.deleteByEvaluationEntityId(evaluationEntityId, null);
		
	}
	
	@Override
	public void deleteByEvaluationEntityId(Id evaluationEntityId, Connection con)
			throws KeyNotFoundException, PersistenceException {
		
		DeleteQuery dQ = new DeleteQuery(RubricLinkMappingFactory.getMap());
		// Only the evaluation entity is matched here, so each link row pointing at that entity is
		// eligible whatever its rubric.
		dQ.getCriteria().add(dQ.getCriteria().equal("evalEntityId", evaluationEntityId));
		
		super.runQuery(dQ, con);
		
	}

	@Override
	public void persist(RubricLink rLink) throws ValidationException, PersistenceException {
		
		this.persist(rLink, null);
		
	}
	
	@Override
	public void persist(RubricLink rLink, Connection con) throws ValidationException, PersistenceException {
	
		// The columns written by doPersist come from the Use settings in the link map.
		super.doPersist(RubricLinkMappingFactory.getMap(), rLink, con);
		
	}

	@Override
	public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId)
			throws KeyNotFoundException, PersistenceException {

		this.updateSubAssocId(oldSubAssocId, newSubAssocId, null);
		
	}
	
	@Override
	public void updateSubAssocId(Id oldSubAssocId, Id newSubAssocId, Connection con)
			throws KeyNotFoundException, PersistenceException {
		
		GenericUpdateQuery gQ = new GenericUpdateQuery(RubricLinkMappingFactory.getMap());
		// Rewrites every link that currently holds oldSubAssocId. For example, two links holding X
		// and one holding Z, moved from X to Y, leave both X links at Y and the Z link unchanged.
		gQ.set("subRubricAssociationId", newSubAssocId);
		
		Criteria g = gQ.getCriteria();
		g.add(g.equal("subRubricAssociationId", oldSubAssocId));
		
		super.runQuery(gQ, con);
		
	}

	@Override
	public void updateRubricVisible(Id linkId, boolean isVisible)
			throws KeyNotFoundException, PersistenceException {
		
		this.updateRubricVisible(linkId, isVisible, null);
		
	}

	@Override
	public void updateRubricVisible(Id linkId, boolean isVisible, Connection con)
			throws KeyNotFoundException, PersistenceException {
		
		GenericUpdateQuery gQ = new GenericUpdateQuery(RubricLinkMappingFactory.getMap());
		// Only rubric_visible_ind is set, and the criteria limits the update to the row whose id
		// equals linkId.
		gQ.set("rubricVisible", isVisible);
		
		Criteria g = gQ.getCriteria();
		g.add(g.equal("id", linkId));
		
		super.runQuery(gQ, con);
		
	}
	
}
