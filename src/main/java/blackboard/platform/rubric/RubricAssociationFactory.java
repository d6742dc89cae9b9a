package blackboard.platform.rubric;

import blackboard.data.Identifiable;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.BaseAssociationEntity;
import blackboard.data.rubric.BaseRubricAssociation;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.EvaluationEntityDbLoader;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RubricAssociationFactory extends BaseRubricAssociationManager
{
	/**
	 * Created eagerly when the class loads, so getInstance needs no synchronization.
	 */
	private static RubricAssociationFactory _theInstance = new RubricAssociationFactory();

 	/**
	 * simple private constructor helps make this class a singleton
	 */
	private RubricAssociationFactory()
  {
  }

  /**
   * get the singleton object
   *
   * @return the singleton object
   */
  public static RubricAssociationFactory getInstance()
  {
      return _theInstance;
  }

  /**
   * Get the association entity object without the embedded entity object.
   *
   * @param entityObjectId The ID of the object for the entity to retrieve
   * @return The first match association entity for the entity object, null if not found
   * @throws PersistenceException
   */
  public AssociationEntity getAssociationEntity(Id entityObjectId)
      throws PersistenceException
  {
    return getAssociationEntity(entityObjectId, null);
  }

  /**
   * Get the association entity which contains the rubric.
   *
   * @param entityObjectId The ID of the object for the entity to retrieve
   * @param con A database connection to be used for the request
   * @return The first match association entity for the entity object, null if not found
   * @throws PersistenceException
   */
  public AssociationEntity getAssociationEntity(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    return getAssociationEntity(entityObjectId, false, con);
  }

  /**
   * Get the association entity which contains the rubric.
   *
   * @param entityObjectId The ID of the object for the entity to retrieve
   * @param includeEntityObject Boolean to indicate if the entity object should also be retrieved
   * @param con A database connection to be used for the request
   * @return The first match association entity for the entity object, null if not found
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
public AssociationEntity getAssociationEntity(Id entityObjectId, boolean includeEntityObject, Connection con)
      throws PersistenceException
  {
    AssociationEntity entity = null;

    // A null or unset id skips the query and returns null.
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        AssociationEntityDbLoader loader =
            AssociationEntityDbLoader.Default.getInstance();
        entity =
            loader.loadByEntityObjectId(entityObjectId, con);

        if (includeEntityObject)
        {
          // When the object cannot be loaded the entity is still returned, only without its entity
          // object.
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }

    return entity;
  }

  /**
   * Get the evaluation entity object without the embedded entity object.
   */
  public EvaluationEntity getEvaluationEntity(Id objectId)
      throws PersistenceException
  {
    return getEvaluationEntity(objectId, null);
  }

  /**
   * Get the evaluation entity which contains the rubric.
   */
  public EvaluationEntity getEvaluationEntity(Id objectId, Connection con)
      throws PersistenceException
  {
    return getEvaluationEntity(objectId, false, con);
  }

  /**
   * Get the evaluation entity which contains the rubric.
   */
  @SuppressWarnings("unchecked")
public EvaluationEntity getEvaluationEntity(Id objectId, boolean includeEntityObject, Connection con)
      throws PersistenceException
  {
    EvaluationEntity entity = null;

    // A null or unset id skips the query and returns null.
    if (objectId != null && objectId.isSet())
    {
      try
      {
        EvaluationEntityDbLoader loader =
            EvaluationEntityDbLoader.Default.getInstance();
        entity = loader.loadByEntityObjectId(objectId, con);
        if (includeEntityObject)
        {
          // When the object cannot be loaded the entity is still returned, only without its entity
          // object.
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }

    return entity;
  }

  /**
   * Get the RubricAssociation/RubricLink object with a specific Id
   *
   * @param rubricId The Id of a rubric
   * @param associationEntityId The Id of the association entity
   * @return The object, null if not found
   * @throws PersistenceException
   */
  public RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityId(
      Id rubricId, Id associationEntityId)
      throws PersistenceException
  {
    // Null sub association id and no connection; the loader decides how a null sub id matches.
    return getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
        rubricId, associationEntityId, null, null);
  }

  /**
   * Get the RubricAssociation/RubricLink object with a specific Id
   *
   * @param rubricId The Id of a rubric
   * @param associationEntityId The Id of the association entity
   * @return The object, null if not found
   * @throws PersistenceException
   */
  public RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
      Id rubricId, Id associationEntityId, Id subAssocEntityId, Connection con)
      throws PersistenceException
  {
    RubricAssociation association = null;

    // The ids are passed to the loader unchecked; a missing row becomes null.
    try
    {
      association =
          RubricAssociationDbLoader.Default.getInstance().
              loadByRubricIdAndAssociationEntityIdAndSubAssocId(
                  rubricId, associationEntityId, subAssocEntityId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      association = null;
    }

    return association;
  }

  /**
   * Get the RubricAssociation/RubricLink object with a specific Id
   */
  public RubricLink getRubricLinkByRubricIdAndEvaluationEntityId(
      Id rubricId,
      Id evaluationEntityId)
          throws PersistenceException
  {
    // Null sub association id and no connection; the loader decides how a null sub id matches.
    return getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
        rubricId, evaluationEntityId, null, null);
  }

  /**
   * Get the RubricAssociation/RubricLink object with a specific Id
   */
  public RubricLink getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
      Id rubricId, Id evaluationEntityId, Id subAssocEntityId, Connection con)
      throws PersistenceException
  {
    RubricLink link = null;

    // The ids are passed to the loader unchecked; a missing row becomes null.
    try
    {
      link =
          RubricLinkDbLoader.Default.getInstance().
              loadByRubricIdAndEvalEntityIdAndSubAssocId(
                  rubricId, evaluationEntityId, subAssocEntityId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      link = null;
    }

    return link;
  }

  /**
   * Get the aggregation of the associations between the specified entity object and the specified rubric.
   * No sub object returned.
   *
   * @param rubricId The Id of the rubric
   * @param entityObjectId The Id of an object that represents an association entity
   * @param subAssocId The sub association id
   * @return The aggregation object
   * @throws PersistenceException
   */
  public RubricAssociationComposite getRubricAssociationComposite(
      Id rubricId, Id entityObjectId, Id subAssocId)
      throws PersistenceException
  {
    return getRubricAssociationComposite(rubricId, entityObjectId, subAssocId, false);
  }

  /**
   * Get the aggregation of the associations between the specified entity object and the specified rubric.
   *
   * @param rubricId The Id of the rubric
   * @param entityObjectId The Id of an object that represents an association entity
   * @param subAssocId The sub association id
   * @param includeEntityObject Boolean to indicate if the entity object should also be retrieved
   * @return The aggregation object
   * @throws PersistenceException
   */
  public RubricAssociationComposite getRubricAssociationComposite(
      Id rubricId, Id entityObjectId, Id subAssocId, boolean includeEntityObject)
      throws PersistenceException
  {
    RubricAssociationComposite result = null;

    // Each step returns null on a miss, so a missing rubric, entity or association ends the lookup
    // with a null result.
    Rubric rubric = getRubric(rubricId);
    if (rubric != null)
    {
      // Looked up without a connection and without its entity object, whatever includeEntityObject
      // says.
      AssociationEntity associationEntity = getAssociationEntity(entityObjectId);
      if (associationEntity != null)
      {
        RubricAssociation association =
            getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
                rubricId, associationEntity.getId(), subAssocId, null);
        if (association != null)
        {
          result =
              new RubricAssociationComposite(associationEntity, association, rubric);

          if (includeEntityObject)
          {
            // The association entity was fetched without its object, so the object is attached
            // here only when requested.
            setEntityObject(associationEntity);

            // load the sub-level association entity when it matches the requested sub association
            Id loadedSubAssocId = association.getSubRubricAssociationId();
            // The sub-level entity is attached only when the stored sub association id equals the
            // requested one; a null requested id never matches, so the no-sub overloads never load
            // it.
            if (includeEntityObject && loadedSubAssocId != null &&
                loadedSubAssocId.isSet() && loadedSubAssocId.equals(subAssocId))
            {
              AssociationEntity subLevelAssocEntity =
                  getAssociationEntityByRubricAssociationId(
                      loadedSubAssocId, includeEntityObject, null);
              result.setSubAssociationEntity(subLevelAssocEntity);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Get the aggregation of the object returned by the base rubric association manager for the specified entity object
   * and rubric. No sub object returned.
   *
   * @param rubricId The Id of the rubric
   * @param entityObjectId The Id of an object that represents an association entity
   * @return The aggregation object
   * @throws PersistenceException
   */
  public BaseRubricAssocComposite getBaseRubricAssocComposite(Id rubricId, Id entityObjectId)
      throws PersistenceException
  {
    return getBaseRubricAssocComposite(rubricId, entityObjectId, null, false);
  }

  /**
   * Get the aggregation of the object returned by the base rubric association manager for the specified entity object
   * and rubric.
   *
   * @param rubricId The Id of the rubric
   * @param entityObjectId The Id of an object that represents an association entity
   * @param subAssociationId The sub association id
   * @param includeEntityObject Boolean to indicate if the entity object and sub entity object should also be retrieved
   * @return The aggregation object
   * @throws PersistenceException
   */
  public BaseRubricAssocComposite getBaseRubricAssocComposite(Id rubricId,
                                          Id entityObjectId,
                                          Id subAssociationId,
                                          boolean includeEntityObject)
      throws PersistenceException
    {
      BaseRubricAssocComposite result = null;

      EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
      // Only association and evaluation entity types produce a composite; any other type yields
      // null.
      if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      {
        result = getRubricAssociationComposite(rubricId, entityObjectId, subAssociationId, includeEntityObject);
      }
      else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      {
        result = getRubricLinkComposite(rubricId, entityObjectId, subAssociationId, includeEntityObject);
      }

      return result;
    }

  /**
   * Get the base association entity which contains the rubric. No entity object retrieved.
   *
   * @param objectId The ID of the object for the entity to retrieve
   * @return The first match base association entity for the entity object, null if not found
   * @throws PersistenceException
   */
  public BaseAssociationEntity getBaseAssociationEntity(Id objectId)
      throws PersistenceException
  {
    return getBaseAssociationEntity(objectId, false, null);
  }

  /**
   * Get the base association entity which contains the rubric.
   *
   * @param objectId The ID of the object for the entity to retrieve
   * @param includeEntityObject Boolean to indicate if the entity object should also be retrieved
   * @param connection A database connection to be used for the request
   * @return The first match base association entity for the entity object, null if not found
   * @throws PersistenceException
   */
  public BaseAssociationEntity getBaseAssociationEntity(Id objectId,
                                        boolean includeEntityObject,
                                        Connection connection)
      throws PersistenceException
  {
    BaseAssociationEntity result = null;

    EntityType entityType = getEntityTypeByEntityObjectId(objectId);
    // Any entity type other than association or evaluation entity yields null.
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      result = getAssociationEntity(objectId, includeEntityObject, connection);
    }
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      result = getEvaluationEntity(objectId, includeEntityObject, connection);
    }

    return result;
}

  /**
   * Get the aggregation of the associations between the specified entity object and the specified rubric.
   * No sub object returned.
   */
  public RubricLinkComposite getRubricLinkComposite(
      Id rubricId, Id entityObjectId, Id subAssocId)
      throws PersistenceException
  {
    return getRubricLinkComposite(rubricId, entityObjectId, subAssocId, false);
  }

  /**
   * Get the aggregation of the associations between the specified entity object and the specified rubric.
   */
  public RubricLinkComposite getRubricLinkComposite(
      Id rubricId, Id entityObjectId, Id subAssocId, boolean includeEntityObject)
      throws PersistenceException
  {
    RubricLinkComposite result = null;

    // Each step returns null on a miss, so a missing rubric, entity or link ends the lookup with a
    // null result.
    Rubric rubric = getRubric(rubricId);
    if (rubric != null)
    {
      // Looked up without a connection and without its entity object; the object is attached below
      // only when requested.
      EvaluationEntity evaluationEntity = getEvaluationEntity(entityObjectId);
      if (evaluationEntity != null)
      {
        RubricLink link =
            getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
                rubricId, evaluationEntity.getId(), subAssocId, null);
        if (link != null)
        {
          result =
              new RubricLinkComposite(evaluationEntity, link, rubric);

          if (includeEntityObject)
          {
            setEntityObject(evaluationEntity);

            // load the sub-level association entity when it matches the requested sub association
            Id loadedSubAssocId = link.getSubRubricAssociationId();
            // Same rule as for association composites: the sub-level entity is attached only when
            // the link's sub association id is set and equals the requested one.
            if (includeEntityObject && loadedSubAssocId != null &&
                loadedSubAssocId.isSet() && loadedSubAssocId.equals(subAssocId))
            {
              AssociationEntity subLevelAssocEntity =
                  getAssociationEntityByRubricAssociationId(
                      loadedSubAssocId, includeEntityObject, null);
              result.setSubAssociationEntity(subLevelAssocEntity);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Loads a rubric by id, returning null when no rubric has that id.
   */
  private Rubric getRubric(Id RubricId)
      throws PersistenceException
  {
    Rubric rubric = null;

    try
    {
      rubric =
          RubricDbLoader.Default.getInstance().loadById(RubricId);
    }
    catch (KeyNotFoundException knfe)
    {
      rubric = null;
    }

    return rubric;
  }

  /**
   * Get all the sog association entity with rubric
   *
   * @param rubricId The id of the rubric
   * @return A list of sog association entity with rubric
   * @throws PersistenceException
   */
  public List<BaseAssociationEntity> getSogAssociationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<AssociationEntity.Type> typeList = new ArrayList<>();
    typeList.add(AssociationEntity.Type.SOG);

    return getAssociationEntityByRubricIdAndEntityType(rubricId, typeList);
  }

  /**
   * Get all the sog activity template, eportfolio template and
   * evidence area template association entity with rubric
   *
   * @param rubricId The id of the rubric
   * @return A list of association entity with rubric
   * @throws PersistenceException
   */
  public List<BaseAssociationEntity> getTemplateAssociationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<AssociationEntity.Type> typeList = new ArrayList<>();
    typeList.add(AssociationEntity.Type.SOG_ACTIVITY);
    typeList.add(AssociationEntity.Type.EPORTFOLIO_TEMPLATE);
    typeList.add(AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE);

    return getAssociationEntityByRubricIdAndEntityType(rubricId, typeList);
  }

  /**
   * Get all the eportfolio and evidence area evaluation entity with rubric
   *
   * @param rubricId The id of the rubric
   * @return A list of instrument evaluation entity with rubric
   * @throws PersistenceException
   */
  public List<BaseAssociationEntity> getInstrumentEvaluationEntityByRubricId(Id rubricId)
      throws PersistenceException
  {
    List<EvaluationEntity.Type> typeList = new ArrayList<>();
    typeList.add(EvaluationEntity.Type.EPORTFOLIO);
    typeList.add(EvaluationEntity.Type.EVIDENCE_AREA);

    return getEvaluationEntityByRubricAndEntityType(rubricId, typeList);
  }

  /**
   * Get the association entity list with the rubric based on the entity type
   *
   * @param rubricId The id of the rubric
   * @param typeList The list of the entity type
   * @return List of the entity
   * @throws PersistenceException
   */
  public List<BaseAssociationEntity> getAssociationEntityByRubricIdAndEntityType(
      Id rubricId, List<AssociationEntity.Type> typeList)
      throws PersistenceException
  {
    List<BaseAssociationEntity> result = null;

    try
    {
      List<BaseAssociationEntity> entityList =
        AssociationEntityDbLoader.Default.getInstance().loadAllByRubricIdAndAssociationEntityTypes(
      rubricId, typeList);
      // Entities whose object cannot be loaded are dropped, and an empty outcome becomes null.
      result = setEntityObject(entityList);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }

    return result;
  }

  /**
   * Get the evaluation entity list with the rubric based on the entity type
   *
   * @param rubricId The id of the rubric
   * @param typeList The list of the entity type
   * @return List of the entity
   * @throws PersistenceException
   */
  public List<BaseAssociationEntity> getEvaluationEntityByRubricAndEntityType(
      Id rubricId, List<EvaluationEntity.Type> typeList)
      throws PersistenceException
  {
    List<BaseAssociationEntity> result = null;

    try
    {
      List<BaseAssociationEntity> entityList =
        EvaluationEntityDbLoader.Default.getInstance().loadAllByRubricIdAndEvaluationEntityTypes(
        rubricId, typeList);
      // Entities whose object cannot be loaded are dropped, and an empty outcome becomes null.
      result = setEntityObject(entityList);
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }

    return result;
  }

  @SuppressWarnings("unchecked")
private List<BaseAssociationEntity> setEntityObject(List<BaseAssociationEntity> entityList)
  {
    List<BaseAssociationEntity> result = null;
    if (entityList != null && entityList.size() > 0)
    {
      result = new ArrayList<>();

      for (BaseAssociationEntity entity : entityList)
      {
        // Entities whose object cannot be attached are left out of the result, not added bare.
        if (setEntityObject(entity))
        {
          result.add(entity);
        }
      }
    }

    return result;
  }

  @SuppressWarnings("unchecked")
private boolean setEntityObject(BaseAssociationEntity entity)
  {
    boolean hasSetObject = false;
    if (entity != null)
    {
      Id entityId = entity.getEntityId();
      if (entityId != null && entityId.isSet())
      {
        try
        {
          Object object = entityId.loadObject();
          if (object != null)
          {
            // The loaded object must be Identifiable; any other type throws here, and the catch
            // below turns that into a false result.
            entity.setEntityObject((Identifiable)object);
            hasSetObject = true;
          }
        }
        catch (Exception e)
        {
        }
      }
    }

    return hasSetObject;
  }

  /**
   * Get explicit (rubric/evaluation entity and rubric/assoc entity) associations for the specified entity object.
   *
   * @param entityObjectId The Id of an object representing an evaluation or association entity
   * @param includeEntityObjects Boolean to indicate if the entity object and sub entity object should also be retrieved
   * @return List of BaseRubricAssocComposite objects which represent the rubric-objectEntity associations
   * @throws PersistenceException
   */
  public List<BaseRubricAssocComposite> getBaseRubricAssocCompositeByEntityObjectId(Id entityObjectId, boolean includeEntityObjects)
      throws PersistenceException
  {
    return getBaseRubricAssocCompositeByEntityObjectId(entityObjectId, includeEntityObjects, null);
  }

  /**
   * Get explicit (rubric/evaluation entity and rubric/assoc entity) associations for the specified entity object.
   *
   * @param entityObjectId The Id of an object representing an evaluation or association entity
   * @param includeEntityObjects Boolean to indicate if the entity object and sub entity object should also be retrieved
   * @param con A database connection to be used for the request
   * @return List of BaseRubricAssocComposite objects which represent the rubric-objectEntity associations
   * @throws PersistenceException
   */
  public List<BaseRubricAssocComposite> getBaseRubricAssocCompositeByEntityObjectId(Id entityObjectId, boolean includeEntityObjects,
                                                                                    Connection con)
  throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;

    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    // Dispatches on what kind of entity the object id represents; other types give null.
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      result = getRubricAssociationCompositeByEntityObjectId(entityObjectId, includeEntityObjects, con);
    }
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      result = getRubricLinkCompositeByEntityObjectId(entityObjectId, includeEntityObjects, con);
    }

    return result;
  }

  /**
   * Get explicit (rubric/assoc entity) associations for the specified entity object.
   * The object must have a corresponding association entity.
   *
   * @param entityObjectId The Id of an object representing an association entity
   * @param includeEntityObjects Boolean to indicate if the entity object and sub entity object should also be retrieved
   * @param con A database connection to be used for the request
   * @return List of BaseRubricAssocComposite objects which represent the rubric-objectEntity associations
   * @throws PersistenceException
   */
  @SuppressWarnings("unchecked")
public List<BaseRubricAssocComposite> getRubricAssociationCompositeByEntityObjectId(Id entityObjectId, boolean includeEntityObjects,
                                                                        Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;

    if (entityObjectId != null && entityObjectId.isSet())
    {
      AssociationEntity entity = getAssociationEntity(entityObjectId, con);
      if (entity != null)
      {
        List<RubricAssociation> associationList =
            getRubricAssociationByAssociationEntityId(entity.getId(), con);

        // A null or empty association list gives null, not an empty list, and the rubric list is
        // then never loaded.
        if (associationList != null && associationList.size() > 0)
        {
          List<Rubric> rubricList = getRubricListByAssociationEntityId(entity.getId(), con);
          result = composeBaseRubricAssocComposite(entity, associationList, rubricList,
                                                   includeEntityObjects, con);
        }
      }
    }

    return result;
  }

  @SuppressWarnings("unchecked")
private List<BaseRubricAssocComposite> composeBaseRubricAssocComposite(
      BaseAssociationEntity entity,
      List<?> baseAssociationList, List<Rubric> rubricList,
      boolean includeEntityObjects,
      Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = new ArrayList<BaseRubricAssocComposite>();

    if (entity != null && baseAssociationList != null && rubricList != null)
    {
      // Rubrics are indexed by id so each association finds its rubric in one lookup instead of
      // scanning the list.
      Map<Id, Rubric> rubricMap = sortRubricListIntoMap(rubricList);

      if (includeEntityObjects)
      {
        // The parent entity's object is attached once, up front, because every composite built
        // below shares this same entity instance.
        setEntityObject(entity);
      }

      int i = 0;
      BaseRubricAssociation association = null;
      AssociationEntity subLevelAssocEntity = null;
      BaseRubricAssocComposite composite = null;
      Id subAssocId = null;
      Rubric rubric = null;

      for(i = 0; i < baseAssociationList.size(); i++)
      {
        association = (BaseRubricAssociation)baseAssociationList.get(i);
        // Reset on every pass so a sub-level entity found for one association is never carried
        // over to the next.
        subLevelAssocEntity = null;
        subAssocId = association.getSubRubricAssociationId();
        // Sub-level association entities are only looked up when entity objects were requested;
        // otherwise every composite gets a null sub entity.
        if (includeEntityObjects && subAssocId != null && subAssocId.isSet())
        {
          subLevelAssocEntity =
              getAssociationEntityByRubricAssociationId(
                  subAssocId, includeEntityObjects, con);
        }

        rubric = (Rubric)rubricMap.get(association.getRubricId());
        // Associations whose rubric is not among the loaded rubrics produce no composite, so the
        // result can be shorter than the association list.
        if (rubric != null)
        {
          composite = new BaseRubricAssocComposite(entity, association, rubric, subLevelAssocEntity);
          result.add(composite);
        }
      }
    }

    return result;
  }

  private AssociationEntity getAssociationEntityByRubricAssociationId(Id rubricAssociationId,
                                                                      boolean includeEntityObject,
                                                                      Connection con)
      throws PersistenceException
  {
    AssociationEntity entity = null;
    if (rubricAssociationId != null && rubricAssociationId.isSet())
    {
      try
      {
        entity =
          AssociationEntityDbLoader.Default.getInstance().loadByRubricAssociationId(
                rubricAssociationId, con);
        if (entity != null && includeEntityObject)
        {
          setEntityObject(entity);
        }
      }
      catch (KeyNotFoundException knfe)
      {
        entity = null;
      }
    }

    return entity;
  }

  private Map<Id, Rubric> sortRubricListIntoMap(List<Rubric> rubricList)
  {
    Map<Id, Rubric> rubricMap = new HashMap<Id, Rubric>();

    if (rubricList != null && rubricList.size() > 0)
    {
      for (Rubric rubric : rubricList)
      {
        rubricMap.put(rubric.getId(), rubric);
      }
    }

    return rubricMap;
  }

  /**
   * Get the list of rubrics associated with the entity
   *
   * @param associationEntityId The id of the association entity
   * @param con A database connection to be used for the request
   * @return The list of rubrics associated with the entity
   * @throws PersistenceException
   */
  public List<Rubric> getRubricListByAssociationEntityId(Id associationEntityId,
                                                   Connection con)
      throws PersistenceException
  {
    List<Rubric> rubricList = null;
    // A null or unset id skips the query and returns null.
    if (associationEntityId != null && associationEntityId.isSet())
    {
      try
      {
        rubricList =
          RubricDbLoader.Default.getInstance().loadAllByAssociatedEntityId(associationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        rubricList = null;
      }
    }

    return rubricList;
  }

  /**
   * Get the list of rubrics associated with the evaluation entity
   *
   * @param evaluationEntityId The id of the evaluation entity
   * @param con A database connection to be used for the request
   * @return The list of rubrics associated with the evaluation entity
   * @throws PersistenceException
   */
  public List<Rubric> getRubricListByEvaluationEntityId(Id evaluationEntityId,
                                                   Connection con)
      throws PersistenceException
  {
    List<Rubric> rubricList = null;
    // A null or unset id skips the query and returns null.
    if (evaluationEntityId != null && evaluationEntityId.isSet())
    {
      try
      {
        rubricList =
            RubricDbLoader.Default.getInstance().loadAllByEvaluationEntityId(
            evaluationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        rubricList = null;
      }
    }

    return rubricList;
  }

  private List<RubricAssociation> getRubricAssociationByAssociationEntityId(Id associationEntityId,
                                                                           Connection con)
      throws PersistenceException
  {
    List<RubricAssociation> associationList = null;

    // A null or unset id skips the query and returns null.
    if (associationEntityId != null && associationEntityId.isSet())
    {
      try
      {
        associationList =
            RubricAssociationDbLoader.Default.getInstance().
                loadAllByAssociationEntityId(associationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }

    return associationList;
  }

  private List<RubricLink> getRubricLinkByEvaluationEntityId(Id evaluationEntityId, Connection con)
      throws PersistenceException
  {
    List<RubricLink> linkList = null;

    // A null or unset id skips the query and returns null.
    if (evaluationEntityId != null && evaluationEntityId.isSet())
    {
      try
      {
        linkList =
          RubricLinkDbLoader.Default.getInstance().loadAllByEvaluationEntityId(
              evaluationEntityId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        linkList = null;
      }
    }

    return linkList;
  }

  /**
   * Get explicit (rubric/evaluation entity) associations for the specified entity object.
   * The object must have a corresponding evaluation entity.
   *
   * @param entityObjectId The Id of an object representing an evaluation entity
   * @param includeEntityObjects Boolean to indicate if the entity object and sub entity object should also be retrieved
   * @param con A database connection to be used for the request
   * @return List of BaseRubricAssocComposite objects which represent the rubric-objectEntity associations
   * @throws PersistenceException
   */
  public List<BaseRubricAssocComposite> getRubricLinkCompositeByEntityObjectId(Id entityObjectId,
                                                                               boolean includeEntityObjects,
                                                                               Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssocComposite> result = null;

    if (entityObjectId != null && entityObjectId.isSet())
    {
      EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
      if (entity != null)
      {
        List<RubricLink> linkList = getRubricLinkByEvaluationEntityId(entity.getId(), con);

        // A null or empty link list gives null, not an empty list, and the rubric list is then
        // never loaded.
        if (linkList != null && linkList.size() > 0)
        {
          List<Rubric> rubricList = getRubricListByEvaluationEntityId(entity.getId(), con);
          result =
              composeBaseRubricAssocComposite(entity, linkList, rubricList, includeEntityObjects, con);
        }
      }
    }

    return result;
  }

  /**
   * Get rubric association or rubric link based the entity id
   *
   * @param entityObjectId The ID of the entity object
   * @return The rubric association or rubric link based on the entity type
   * @throws PersistenceException
   */
  public List<BaseRubricAssociation> getBaseRubricAssociationByEntityObjectId(Id entityObjectId)
      throws PersistenceException
  {
    return getBaseRubricAssociationByEntityObjectId(entityObjectId, null);
  }

  /**
   * Get rubric association or rubric link based the entity id
   *
   * @param entityObjectId The ID of the entity object
   * @param con A database connection to be used for the request
   * @return The rubric association or rubric link based on the entity type
   * @throws PersistenceException
   */
  public List<BaseRubricAssociation> getBaseRubricAssociationByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssociation> result = null;

    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      result = getRubricAssociationByEntityObjectId(entityObjectId, con);
    }
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      result = getRubricLinkByEntityObjectId(entityObjectId, con);
    }

    return result;
  }

  /**
   * Get rubric association or rubric link based the rubric id, entity id and sub object entity
   *
   * @param rubricId The ID of the rubric
   * @param entityObjectId The ID of the entity object
   * @param subObjectId The ID of the sub object
   * @return The rubric association or rubric link based on the entity type
   * @throws PersistenceException
   */
  public BaseRubricAssociation getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId,
                                                                                                Id entityObjectId,
                                                                                                Id subObjectId)
      throws PersistenceException
  {
    return getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subObjectId, null);
  }

  /**
   * Get rubric association or rubric link based the rubric id, entity id and sub object entity
   *
   * @param rubricId The ID of the rubric
   * @param entityObjectId The ID of the entity object
   * @param subObjectId The ID of the sub object
   * @param con A database connection to be used for the request
   * @return The rubric association or rubric link based on the entity type
   * @throws PersistenceException
   */
  public BaseRubricAssociation getBaseRubricAssociationByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId,
                                                                                                Id entityObjectId,
                                                                                                Id subObjectId,
                                                                                                Connection con)
      throws PersistenceException
  {
    BaseRubricAssociation result = null;

    // The type decides which loader is asked; for other types no query runs and null is returned.
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);

    try
    {
      if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
      {
        result = RubricAssociationDbLoader.Default.getInstance().loadByRubricIdAndEntityObjectIdAndSubAssocId(
      rubricId, entityObjectId, subObjectId, con);
      }
      else if (entityType.equals(EntityType.EVALUATION_ENTITY))
      {
        result = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEntityObjectIdAndSubAssocId(
      rubricId, entityObjectId, subObjectId, con);
      }
    }
    catch (KeyNotFoundException knfe)
    {
      result = null;
    }

    return result;
  }

  /**
   * Loads all rubric associations for an entity object; a null or unset id, or no rows, gives
   * null.
   */
  public List<BaseRubricAssociation> getRubricAssociationByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssociation> associationList = null;

    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        associationList =
            RubricAssociationDbLoader.Default.getInstance().loadAllByEntityObjectId(entityObjectId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }
    return associationList;
  }

  /**
   * Loads all rubric links for an entity object; a null or unset id, or no rows, gives null.
   */
  public List<BaseRubricAssociation> getRubricLinkByEntityObjectId(Id entityObjectId, Connection con)
      throws PersistenceException
  {
    List<BaseRubricAssociation> associationList = null;

    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        associationList = RubricLinkDbLoader.Default.getInstance().loadAllByEntityObjectId(entityObjectId, con);
      }
      catch (KeyNotFoundException knfe)
      {
        associationList = null;
      }
    }

    return associationList;
  }
}
