package blackboard.persist.rubric.impl;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.RubricAssociation;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.rubric.RubricAssociationCountQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.List;

/**
 * General purpose implementation for the rubric association entity loader. All methods getting from the database layer
 * will be handled by this loader implementation.
 */
public class RubricAssociationDbLoaderImpl extends NewBaseDbLoader<RubricAssociation> implements
    RubricAssociationDbLoader
{

  // Alias for Rubric Association Entity
  private static final String ASSOCIATION_ENTITY_ALIAS = "a";

  // Alias for Rubric Association
  private static final String RUBRIC_ASSOCIATION_ALIAS = "r";

  /**
   * Loads the RubricAssociation based on the RubricAssociation's id.
   * 
   * @param rubricAssociationId
   * @return RubricAssociation object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public RubricAssociation loadById(Id rubricAssociationId) throws KeyNotFoundException, PersistenceException
  {
    // A null connection is passed on to the base loader; the other single-argument overloads in
    // this class delegate the same way.
    return loadById(rubricAssociationId, null);
  }

  @Override
  public RubricAssociation loadById(Id rubricAssociationId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
    query.addWhere("id", rubricAssociationId);
    return (super.loadObject(query, connection));
  }

  /**
   * Loads the RubricAssociation based on the Rubric's Id, AssociationEntity's Id and BaseAssociation's Id.
   * 
   * @param rubricId
   * @param associationId
   * @param baseAssociationId
   * @return RubricAssociation object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationId,
      Id baseAssociationId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndAssociationEntityIdAndSubAssocId(rubricId, associationId, baseAssociationId, null);
  }

  @Override
  public RubricAssociation loadByRubricIdAndAssociationEntityIdAndSubAssocId(Id rubricId, Id associationId,
      Id baseAssociationId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("associationEntityId", associationId);

    // A null or unset sub association id means "top-level only": the query then needs the column
    // to be null instead of skipping that filter.
    if (baseAssociationId != null && baseAssociationId.isSet())
    {
      query.addWhere("subRubricAssociationId", baseAssociationId);
    }
    else
    {
      // Without this, rows for any sub association would also match and loadObject could see
      // several results.
      query.addNullWhere("subRubricAssociationId");
    }

    return (super.loadObject(query, connection));
  }

  /**
   * Loads all RubricAssociation that is associated to the Rubric specified by the Rubric's id.
   * 
   * @param rubricId
   * @return Collection of RubricAssociation objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<RubricAssociation> loadAllByRubricId(Id rubricId) throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricId(rubricId, null);
  }

  @Override
  public List<RubricAssociation> loadAllByRubricId(Id rubricId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    // Returns every association for the rubric; this can be empty.
    return (super.loadList(query, connection));
  }

  /**
   * Loads all RubricAssociation that is associated to the AssociationEntity specified by the AssociationEntity's id.
   * 
   * @param associationId
   * @return Collection of RubricAssociation objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<RubricAssociation> loadAllByAssociationEntityId(Id associationId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadAllByAssociationEntityId(associationId, null);
  }

  @Override
  public List<RubricAssociation> loadAllByAssociationEntityId(Id associationId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
    query.addWhere("associationEntityId", associationId);
    return (super.loadList(query, connection));
  }

  /**
   * Loads all RubricAssociation based on the Rubric's Id and AssociationEntity's Id.
   * 
   * @param rubricId
   * @param associationId
   * @return List of RubricAssociation objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubricId, Id associationId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllByRubricIdAndAssociationEntityId(rubricId, associationId, null);
  }

  @Override
  public List<RubricAssociation> loadAllByRubricIdAndAssociationEntityId(Id rubricId, Id associationId,
      Connection connection) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(RubricAssociationMappingFactory.getMap());
    query.addWhere("rubricId", rubricId);
    query.addWhere("associationEntityId", associationId);
    return (super.loadList(query, connection));
  }

  /**
   * Returns the count of RubricAssociations for the query object provided.
   * 
   * @param countQuery
   * @return the count.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery countQuery) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByRubricAssociationCount(countQuery, null);
  }

  @Override
  public Integer loadByRubricAssociationCount(RubricAssociationCountQuery countQuery, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {

    // The count query's result is cast to Integer, so that query must select a single integer
    // value.
    return (Integer) new QueryLoader<Object>().loadObject(this, countQuery.getQuery(), connection);
  }

  /**
   * Loads a list of rubric association that associated with the input entity object id.
   * 
   * @param entityObjectId entity object id (SOG Id, SOG activity Id, evidence area template Id, portfolio template Id)
   * @return a list of rubric association objects
   */
  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId) throws KeyNotFoundException,
      PersistenceException
  {
    return loadAllByEntityObjectId(entityObjectId, null);
  }

  /**
   * Loads a list of rubric association that associated with the input entity object id.
   * 
   * @param entityObjectId entity object id (SOG Id, SOG activity Id, evidence area template Id, portfolio template Id)
   * @param connection database connection
   * @return a list of rubric association objects
   */
  @Override
  public List<BaseRubricAssociation> loadAllByEntityObjectId(Id entityObjectId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {

    // Gets simple join query by entity object id and apply it to the loader
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);
    // Loading goes through QueryLoader to return the wider BaseRubricAssociation list type.
    return new QueryLoader<BaseRubricAssociation>().loadList(this, query, connection);

  }


  /**
   * Gets simple join query by entity object id (SOG Id, SOG activity Id, evidence area template Id, portfolio template
   * Id)
   * 
   * @param entityObjectId SOG Id, SOG activity Id, evidence area template Id, or portfolio template Id
   * @return a simple joint query that can be applied to a loader
   */
  private SimpleJoinQuery getSimpleJoinQueryByEntityObjectId(Id entityObjectId)
  {
    // Constructs query
    SimpleJoinQuery query = new SimpleJoinQuery(RubricAssociationMappingFactory.getMap(), RUBRIC_ASSOCIATION_ALIAS);
    // Only rubric association columns are mapped into the result; the association entity table is
    // used only to filter.
    query.setSingleObject(true);

    // Joins association entity table and rubric association table
    SimpleJoinQuery.Join associationToEntityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        AssociationEntityMappingFactory.getMap(), ASSOCIATION_ENTITY_ALIAS, "id", "associationEntityId", false);

    // Updates criteria for the association entity table based on the given data type
    DataType dataType = entityObjectId.getDataType();
    // The id's data type selects which association entity column to match; ids must carry one of
    // the four supported types.
    if (dataType.equals(AssociationEntity.Type.SOG.getDataType()))
    {
      associationToEntityJoin.getCriteria().add(
          associationToEntityJoin.getCriteria().equal("sogId", entityObjectId));
    }
    else if (dataType.equals(AssociationEntity.Type.SOG_ACTIVITY.getDataType()))
    {
      associationToEntityJoin.getCriteria().add(
          associationToEntityJoin.getCriteria().equal("sogActivityId", entityObjectId));
    }
    else if (dataType.equals(AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()))
    {
      associationToEntityJoin.getCriteria().add(
          associationToEntityJoin.getCriteria().equal("portfolioTemplateId", entityObjectId));
    }
    else if (dataType.equals(AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()))
    {
      associationToEntityJoin.getCriteria()
          .add(
              associationToEntityJoin.getCriteria().equal("evidenceAreaTemplateId", entityObjectId));
    }
    else
    {
      // Other types are rejected before a query is built.
      throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
    }

    // The returned query has no rubric filter yet; callers add their own criteria on alias "r".
    return query;

  }


  /**
   * Loads a rubric association entity by rubric id and entity object id (SOG Id, SOG activity Id, evidence area
   * template Id, portfolio template Id) and sub association id.
   * 
   * @param rubricId rubric id
   * @param entityObjectId entity object id (SOG Id, SOG activity Id, evidence area template Id, portfolio template Id)
   * @param baseAssociationId sub association id
   * @return a rubric association entity
   */
  @Override
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId,
      Id baseAssociationId) throws KeyNotFoundException, PersistenceException
  {
    return loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, baseAssociationId, null);
  }

  /**
   * Loads a rubric association entity by rubric id and entity object id (SOG Id, SOG activity Id, evidence area
   * template Id, portfolio template Id) and sub association id.
   * 
   * @param rubricId rubric id
   * @param entityObjectId entity object id (SOG Id, SOG activity Id, evidence area template Id, portfolio template Id)
   * @param baseAssociationId sub association id
   * @param connection database connection
   * @return a rubric association entity
   */
  @Override
  public RubricAssociation loadByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId,
      Id baseAssociationId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    // Constructs query
    SimpleJoinQuery query = getSimpleJoinQueryByEntityObjectId(entityObjectId);

    // Update criteria for rubric association table
    Criteria coreCriteria = query.getCriteria();
    // Criteria built here apply to the rubric association alias, not the joined entity table.
    CriterionBuilder criterionBuilder = coreCriteria.createBuilder(RUBRIC_ASSOCIATION_ALIAS);
    Criterion criterionForRubricId = criterionBuilder.equal("rubricId", rubricId);

    Criterion criterionForSubAssocId = null;
    // Same rule as the other sub association lookup: null or unset means only rows whose column is
    // null match.
    if (baseAssociationId != null && baseAssociationId.isSet())
    {
      criterionForSubAssocId = criterionBuilder.equal("subRubricAssociationId", baseAssociationId);
    }
    else
    {
      criterionForSubAssocId = criterionBuilder.isNull("subRubricAssociationId");
    }

    // Both conditions are AND-ed on top of the entity filter already on the join.
    Criterion combinedCriterion = criterionBuilder.and(criterionForRubricId, criterionForSubAssocId);

    // Adds criteria to the core criteria
    coreCriteria.add(combinedCriterion);

    // Loads the rubric association
    return super.loadObject(query, connection);
  }

}
