/*
 * Reads association entity rows through the shared mapping in AssociationEntityMappingFactory.
 * Each lookup builds a select query on one mapped property and passes it to the base loader's
 * loadObject. Every single-argument method calls its two-argument overload with a null connection.
 * loadByEntityObjectId picks one of the four per-column lookups from the id's data type. The two
 * join methods link the entity table, alias "a", to the rubric association mapping, alias "r", so
 * that entities can be filtered by rubric or by rubric association.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

public class AssociationEntityDbLoaderImpl extends NewBaseDbLoader<AssociationEntity> implements AssociationEntityDbLoader
{

    /**
     * Alias for the association entity table in join queries. The criterion builder in
     * loadAllByRubricIdAndAssociationEntityTypes uses this same string, so the type columns
     * resolve against this table and not against the joined one.
     */
    private static final String ASSOCIATION_ENTITY_ALIAS = "a";
    /**
     * Alias under which the rubric association mapping is joined; conditions added to a join's own
     * criteria, such as rubricId, apply to this side.
     */
    private static final String RUBRIC_ASSOCIATION_ALIAS = "r";

    @Override
    public AssociationEntity loadById(Id associationEntityId) throws PersistenceException {
        // Passes a null connection to the overload, as every single-argument method in this class
        // does.
        return loadById(associationEntityId, null);
    }

    @Override
    public AssociationEntity loadById(Id associationEntityId, Connection connection) throws KeyNotFoundException,
                                                                                           PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
        // "id" is the property registered in AssociationEntityMappingFactory for the pk1 column;
        // every property name used in this class must match a name in that mapping.
        query.addWhere("id", associationEntityId);

        return super.loadObject(query, connection);
    }

    @Override
    public AssociationEntity loadBySogId(Id sogId) throws KeyNotFoundException, PersistenceException {
        return loadBySogId(sogId, null);
    }

    @Override
    public AssociationEntity loadBySogId(Id sogId, Connection connection) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
        // "sogId" maps to clp_sog_pk1, so this finds the entity whose SOG column holds the given
        // id.
        query.addWhere("sogId", sogId);

        return super.loadObject(query, connection);
    }

    @Override
    public AssociationEntity loadBySogActivityId(Id sogActivityId) throws KeyNotFoundException, PersistenceException {
        return loadBySogActivityId(sogActivityId, null);
    }

    @Override
    public AssociationEntity loadBySogActivityId(Id sogActivityId, Connection connection) throws KeyNotFoundException,
                                                                                                 PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
        // Filters on the clp_sog_activity_pk1 column through the "sogActivityId" property.
        query.addWhere("sogActivityId", sogActivityId);

        return super.loadObject(query, connection);
    }

	@Override
	public AssociationEntity loadByPortfolioTemplateId(Id portfolioTemplateId)
			throws KeyNotFoundException, PersistenceException {
		return loadByPortfolioTemplateId( portfolioTemplateId, null);
	}
	
	@Override
	public AssociationEntity loadByEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
			throws KeyNotFoundException, PersistenceException {
		return loadByEvidenceAreaTemplateId(evidenceAreaTemplateId, null);
	}

	@Override
	public AssociationEntity loadByPortfolioTemplateId(Id portfolioTemplateId,
			Connection connection) throws KeyNotFoundException,
			PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
        // Filters on the prtfl_tmplt_pk1 column through the "portfolioTemplateId" property.
        query.addWhere("portfolioTemplateId", portfolioTemplateId);

        return super.loadObject(query, connection);
	}
	
	@Override
	public AssociationEntity loadByEvidenceAreaTemplateId(
			Id evidenceAreaTemplateId, Connection connection)
			throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(AssociationEntityMappingFactory.getMap());
        // Filters on the evdnc_tmplt_pk1 column through the "evidenceAreaTemplateId" property.
        query.addWhere("evidenceAreaTemplateId", evidenceAreaTemplateId);

        return super.loadObject(query, connection);
	}
	

	@Override
    public AssociationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException {
        return loadByEntityObjectId(entityObjectId, null);
    }

	@Override
	public AssociationEntity loadByEntityObjectId(Id entityObjectId,
			Connection connection) throws KeyNotFoundException,
			PersistenceException {
		AssociationEntity associationEntity = null;
		// A null id fails here with a NullPointerException before any query runs.
		DataType dataType = entityObjectId.getDataType();
		
        // Each branch compares against the data type that AssociationEntityMappingFactory gives
        // the matching column, so an id is looked up in the column that holds ids of its kind. For
        // example, an id of the SOG_ACTIVITY data type goes to loadBySogActivityId and is matched
        // against clp_sog_activity_pk1.
        if (dataType.equals(AssociationEntity.Type.SOG.getDataType())) {
        	associationEntity = loadBySogId(entityObjectId, connection);
        }
        else if (dataType.equals(AssociationEntity.Type.SOG_ACTIVITY.getDataType()))
        {
        	associationEntity = loadBySogActivityId(entityObjectId, connection);
        }
        else if (dataType.equals(AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()))
        {
        	associationEntity = loadByPortfolioTemplateId(entityObjectId, connection);
        }
        else if (dataType.equals(AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()))
        {
        	associationEntity = loadByEvidenceAreaTemplateId(entityObjectId, connection);
        }
        else
        {
            // Any other data type is rejected with an unchecked IllegalArgumentException instead
            // of a PersistenceException, and no query is run.
            throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
        }
        return associationEntity;

	}


    @Override
    public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId,
                                                                                  List<AssociationEntity.Type> typeList)
        throws KeyNotFoundException, PersistenceException {
        return loadAllByRubricIdAndAssociationEntityTypes(rubricId, typeList, null);
    }

    @Override
    public List<BaseAssociationEntity> loadAllByRubricIdAndAssociationEntityTypes(Id rubricId, List<AssociationEntity.Type> typeList, Connection connection)
        throws KeyNotFoundException, PersistenceException {

        // Rooted at the association entity mapping, so the loaded objects are association entities
        // and the rubric association table only filters them.
        SimpleJoinQuery query = new SimpleJoinQuery(AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS);
        query.setSingleObject(true);

        // Inner join that pairs the rubric association's associationEntityId with the entity's id,
        // so entities with no rubric association row are excluded.
        SimpleJoinQuery.Join associationToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                                                                     RubricAssociationMappingFactory.getMap(),
                                                                     RUBRIC_ASSOCIATION_ALIAS,
                                                                     "associationEntityId",
                                                                     "id",
                                                                     false);

        Criteria joinCriteria = associationToEntityJoin.getCriteria();
        // The rubric condition is attached to the join's criteria, so it tests the rubric
        // association's rubricId column.
        joinCriteria.add(joinCriteria.equal("rubricId", rubricId));

        Criteria coreCriteria = query.getCriteria();
        // The builder is bound to alias "a" so that the type columns below are read from the
        // association entity table.
        CriterionBuilder criterionBuilder = coreCriteria.createBuilder(ASSOCIATION_ENTITY_ALIAS);

        Criterion orCriterion = null;

        // Match entities that have any of the requested type columns set
        for (AssociationEntity.Type type : typeList){
            Criterion criterion = criterionBuilder.isNotNull(type.getMappingName());
            if (orCriterion == null){
                orCriterion = criterion;
            }
            else {
                orCriterion = criterionBuilder.or(orCriterion, criterion);
            }
        }

        // With an empty type list no OR is added, so every entity associated with the rubric is
        // returned whatever its kind.
        if (orCriterion != null){
            coreCriteria.add(orCriterion);
        }

        // A QueryLoader typed to BaseAssociationEntity returns the declared element type while
        // still reading rows through this loader.
        return new QueryLoader<BaseAssociationEntity>().loadList(this, query, connection); 
    }

    @Override
    public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId)
        throws KeyNotFoundException, PersistenceException {
        return loadByRubricAssociationId(rubricAssociationId, null);
    }

    @Override
    public AssociationEntity loadByRubricAssociationId(Id rubricAssociationId, Connection connection)
        throws KeyNotFoundException, PersistenceException {

        // Builds the same join as the rubric-and-types lookup, but filters on the rubric
        // association itself.
        SimpleJoinQuery query = new SimpleJoinQuery(AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS);
        query.setSingleObject(true);

        SimpleJoinQuery.Join entityToRubricAssociationJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                                                                           RubricAssociationMappingFactory.getMap(),
                                                                           RUBRIC_ASSOCIATION_ALIAS,
                                                                           "associationEntityId",
                                                                           "id",
                                                                           false);

        Criteria joinCriteria = entityToRubricAssociationJoin.getCriteria();
        // "id" in the join criteria is the joined rubric association's id (alias "r"), not the
        // entity's pk1, so this finds the entity that the given rubric association points to.
        joinCriteria.add(joinCriteria.equal("id", rubricAssociationId));

        return super.loadObject(query, connection);
    }
}
