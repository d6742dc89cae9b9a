package blackboard.persist.rubric.impl;

import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.EvaluationEntityDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

/**
 * General purpose implementation for the evaluation entity loader. All methods getting from the database layer will be
 * handled by this loader implementation.
 */
public class EvaluationEntityDbLoaderImpl extends NewBaseDbLoader<EvaluationEntity> implements EvaluationEntityDbLoader
{

  // Alias for Evaluation Entity
  private static final String EVALUATION_ENTITY_ALIAS = "e";

  // Alias for Rubric Link
  private static final String RUBRIC_LINK_ALIAS = "r";

  /**
   * Loads the evaluation entity from the database by entity id.
   * 
   * @param evalEntityId
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadById(Id evalEntityId) throws PersistenceException
  {
    // A null connection is passed on to the base loader, which decides how the query gets a
    // connection; every single-argument overload in this class delegates the same way.
    return loadById(evalEntityId, null);
  }

  @Override
  public EvaluationEntity loadById(Id evalEntityId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EvaluationEntityMappingFactory.getMap());
    // Matches on the mapped "id" property (column pk1), so at most one row can match.
    query.addWhere("id", evalEntityId);
    // loadObject expects a single result; a missing row surfaces as KeyNotFoundException per the
    // declared throws.
    return (super.loadObject(query, connection));
  }

  /**
   * Loads evaluation entity by portfolio id.
   * 
   * @param portfolioId
   * @return evaluationEntity
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByPortfolioId(Id portfolioId) throws KeyNotFoundException, PersistenceException
  {
    return loadByPortfolioId(portfolioId, null);
  }

  /**
   * Loads evaluation entity by portfolio id.
   * 
   * @param portfolioId
   * @param connection database connection
   * @return evaluationEntity
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByPortfolioId(Id portfolioId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EvaluationEntityMappingFactory.getMap());
    // "portfolioId" is the mapped property for column prtfl_pk1, not the column name itself.
    query.addWhere("portfolioId", portfolioId);
    return (super.loadObject(query, connection));
  }

  /**
   * Loads evaluation entity by evidence area id.
   * 
   * @param evidenceAreaId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByEvidenceAreaId(Id evidenceAreaId) throws KeyNotFoundException, PersistenceException
  {
    return loadByEvidenceAreaId(evidenceAreaId, null);
  }

  /**
   * Loads evaluation entity by evidence area id.
   * 
   * @param evidenceAreaId evidence area id
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByEvidenceAreaId(Id evidenceAreaId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EvaluationEntityMappingFactory.getMap());
    // "evidenceAreaId" maps to column evdnc_pk1; the caller must pass an id of the evidence area
    // data type.
    query.addWhere("evidenceAreaId", evidenceAreaId);
    return (super.loadObject(query, connection));
  }

  /**
   * Loads evaluation entity by entity object id (portfolio Id or evidence area Id).
   * 
   * @param entityObjectId entity object id (portfolio Id or evidence area Id)
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByEntityObjectId(Id entityObjectId) throws KeyNotFoundException, PersistenceException
  {
    return loadByEntityObjectId(entityObjectId, null);
  }

  /**
   * Loads evaluation entity by entity object id (portfolio Id or evidence area Id).
   * 
   * @param entityObjectId entity object id (portfolio Id or evidence area Id)
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByEntityObjectId(Id entityObjectId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    EvaluationEntity evaluationEntity = null;
    // The id's data type picks the column to match, so an id built with the wrong data type is
    // routed to the wrong lookup or rejected.
    DataType dataType = entityObjectId.getDataType();
    if (dataType.equals(EvaluationEntity.Type.EPORTFOLIO.getDataType()))
    {
      evaluationEntity = loadByPortfolioId(entityObjectId, connection);
    }
    else if (dataType.equals(EvaluationEntity.Type.EVIDENCE_AREA.getDataType()))
    {
      evaluationEntity = loadByEvidenceAreaId(entityObjectId, connection);
    }
    else
    {
      // Only portfolio and evidence area ids are accepted; any other data type fails before any
      // query is run.
      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
    }
    return evaluationEntity;
  }

  /**
   * Loads rubric association entities by rubric id and evaluation entity types. An entity matches if it has a value
   * for any of the given types.
   * 
   * @param rubricId rubric id
   * @param evalEntityTypes a list of evaluation entity types
   * @return a list of rubric association entities
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes(Id rubricId,
      List<EvaluationEntity.Type> evalEntityTypes) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricIdAndEvaluationEntityTypes(rubricId, evalEntityTypes, null);
  }

  /**
   * Loads rubric association entities by rubric id and evaluation entity types. An entity matches if it has a value
   * for any of the given types.
   * 
   * @param rubricId rubric id
   * @param evalEntityTypes a list of evaluation entity types
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<BaseAssociationEntity> loadAllByRubricIdAndEvaluationEntityTypes(Id rubricId,
      List<EvaluationEntity.Type> evalEntityTypes, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {

    // Constructs query to load all evaluation entities that are associated with input rubric id and have input
    // evaluation entity types
    SimpleJoinQuery query = new SimpleJoinQuery(EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS);
    // Only the evaluation entity columns are read back, even though the rubric link table is
    // joined.
    query.setSingleObject(true);

    // Inner join on link.evalEntityId = entity.id, so entities without a link to a rubric never
    // appear.
    SimpleJoinQuery.Join linkToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        RubricLinkMappingFactory.getMap(), RUBRIC_LINK_ALIAS, "evalEntityId", "id", false);
    Criteria joinCriteria = linkToEntityJoin.getCriteria();
    // The rubric filter sits on the join criteria, scoped to the link alias "r".
    joinCriteria.add(joinCriteria.equal("rubricId", rubricId));

    Criteria coreCriteria = query.getCriteria();
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder(EVALUATION_ENTITY_ALIAS);
    // The per-type NOT NULL checks are OR-ed together, so an entity matches if any listed type
    // column is set. For [EPORTFOLIO, EVIDENCE_AREA] this yields (portfolio not null) OR (evidence
    // area not null).
    Criterion orCriterion = null;
    for (EvaluationEntity.Type evaluationEntityType : evalEntityTypes)
    {
      Criterion isNotNullCriterion = criterionBuilder.isNotNull(evaluationEntityType.getMappingName());
      if (orCriterion == null)
      {
        orCriterion = isNotNullCriterion;
      }
      else
      {
        orCriterion = criterionBuilder.or(orCriterion, isNotNullCriterion);
      }
    }
    // An empty type list adds no type filter, so every entity linked to the rubric is returned
    // rather than none.
    if (orCriterion != null)
    {
      coreCriteria.add(orCriterion);
    }

    // QueryLoader lets this loader return the wider BaseAssociationEntity list type.
    return new QueryLoader<BaseAssociationEntity>().loadList(this, query, connection);

  }

  /**
   * Loads evaluation entity by rubric link id.
   * 
   * @param linkId rubric link id
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByRubricLinkId(Id linkId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricLinkId(linkId, null);
  }

  /**
   * Loads evaluation entity by rubric link id.
   * 
   * @param linkId rubric link id
   * @param connection database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public EvaluationEntity loadByRubricLinkId(Id linkId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    // Constructs query
    SimpleJoinQuery query = new SimpleJoinQuery(EvaluationEntityMappingFactory.getMap(), EVALUATION_ENTITY_ALIAS);
    // As above, only the evaluation entity is mapped into the result.
    query.setSingleObject(true);

    // Joins evaluation entity table and rubric link table
    SimpleJoinQuery.Join entityToRubricAssociationJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        RubricLinkMappingFactory.getMap(), RUBRIC_LINK_ALIAS, "evalEntityId", "id", false);
    // Here "id" belongs to the joined link table, so this filters on the link id, not the entity
    // id.
    entityToRubricAssociationJoin.getCriteria().add(
        entityToRubricAssociationJoin.getCriteria().equal("id", linkId));

    // A link points to one entity, so a single object is expected.
    return super.loadObject(query, connection);

  }

}
