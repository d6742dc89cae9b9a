package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricAssociation;
import blackboard.data.rubric.RubricLink;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.AssociationEntityDbPersister;
import blackboard.persist.rubric.EvaluationEntityDbPersister;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricAssociationComposite;
import blackboard.platform.rubric.common.RubricLinkComposite;
import blackboard.platform.rubric.common.RubricNoLongerExistsException;
import blackboard.platform.rubric.common.SaveRubricAssociationException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains utility method to manage rubric association within this rubric package.
 *
 */
public class RubricAssociationHelper
{
 
  /** 
   * <p>Protected constructor</p>
   */
  protected RubricAssociationHelper()
  {
  }
  

  /**
   * <p>
   * Method to create a rubric association if the specified entity object data type is supported.
   * </p>
   * <p>
   * If the specified entity object data type is
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)}, method
   * will create an AssociationEntity and RubricAssociation.
   * </p>
   * <p>
   * Else if the specified entity object data type is
   * {@link EvaluationEntity#isEntityObjectDataTypeSupported(Id)}, method
   * will create an EvaluationEntity and RubricLink.
   * </p>
   * <p>
   * Throws a {@link SaveRubricAssociationException} if the specified entity 
   * object data type is not supported.
   * </p>
   * 
   * @param rubricId The rubric id for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param rubricVisible The indication flag that the rubric association is
   * visible or not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return BaseRubricAssocComposite <code>BaseRubricAssocComposite</code> which
   * contains the association entity and rubric association or evaluation 
   * entity and rubric link.
   * @throws SaveRubricAssociationException Thrown if failed to create the rubric
   * association because of illegal argument.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   * @throws RubricNoLongerExistsException If the rubric object no longer 
   * exists.
   */
  private BaseRubricAssocComposite createNewRubricAssociation(Id rubricId,
      Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId,
      Connection con)
    throws SaveRubricAssociationException, PersistenceException,
        RubricNoLongerExistsException
  {
    BaseRubricAssocComposite result = null;
    // Both ids must be non-null and set; otherwise nothing is looked up and the call fails with
    // the "IllegalArgument" key before any rubric status check or persistence work.
    if (rubricId != null && rubricId.isSet() && entityObjectId != null &&
        entityObjectId.isSet())
    {
      // The rubric status check runs before the entity type is dispatched, so a rubric that no
      // longer exists fails here even when the entity type turns out to be unsupported.
      RubricDefinitionManager.checkRubricStatus(rubricId, con);
      // Association entities are tested first. An id whose type both entity kinds accept therefore
      // always becomes a RubricAssociation and never a RubricLink.
      if (AssociationEntity.isEntityObjectDataTypeSupported(entityObjectId))
      {
        result = createRubricAssociation(rubricId, entityObjectId, rubricVisible,
            subRubricAssociationId, con);
      }
      else if (EvaluationEntity.isEntityObjectDataTypeSupported(entityObjectId))
      {
        result = createRubricLink(rubricId, entityObjectId, rubricVisible,
            subRubricAssociationId, con);
      }
      else
      {
        // The error key is spelled "EntityDataTypeNotSpported", and callers that match on the key
        // depend on that exact text.
        throw new SaveRubricAssociationException(
          "Entity object data type is not supported for rubric association",
          "EntityDataTypeNotSpported");
      }
    }
    else
    {
      // The list overload raises the same "IllegalArgument" key, so callers cannot tell from the
      // key whether the single or list form rejected its input.
      throw new SaveRubricAssociationException("Invalid input argument",
        "IllegalArgument");
    }
    return result;
  }

  
  /**
   * <p>
   * This method is called only when the 
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)}
   * returns true.
   * </p>
   * <p>
   * Method creates the AssociationEntity if it does not already exist.
   * </p>
   * <p>
   * Method creates the RubricAssociation is it does not already exist.
   * </p>
   * <p>
   * Method returns the {@link RubricAssociationComposite} which contains the
   * RubricAssociation and AssociationEntity.
   * </p>
   * 
   * @param rubricId The rubric id.
   * @param entityObjectId The entity object id.
   * @param rubricVisible The indication flag that the rubric association is 
   * visible of not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return RubricAssociationComposite <code>RubricAssociationComposite</code> 
   * which contains the RubricAssociation and AssociationEntity.
   * @throws PersistenceException
   * @throws SaveRubricAssociationException
   */
  private RubricAssociationComposite createRubricAssociation(Id rubricId,
      Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId, Connection con)
    throws PersistenceException, SaveRubricAssociationException
  {
    RubricAssociationComposite result = null;
    RubricAssociation association = null;
    // The entity row is looked up or created once per entity object id and is then shared by every
    // rubric attached to that object.
    AssociationEntity entity = getAssociationEntity(entityObjectId, con);
    // When the entity is newly created, no association can exist for it yet, so the duplicate
    // lookup is skipped and association stays null.
    if (entity == null)
    {
      entity = createAssociationEntity(entityObjectId, con);
    }
    else
    {
      //
      // Check if rubric association entry already existed for the same
      // rubric id, entity object id & sub association id combination. If so
      // just return. Do not create a new one.
      //
      association = getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
          rubricId, entity.getId(), subRubricAssociationId, con);
    }
    // The rubric is loaded after the entity may already have been persisted. If the rubric is
    // missing, the throw below leaves that new entity row behind unless the surrounding
    // transaction rolls back.
    Rubric rubric = getRubric(rubricId, con);
    if (rubric != null)
    {
      if (association == null)
      {
        // A visibility flag passed for an association that already exists is ignored, because the
        // existing association is returned unchanged.
        association = createRubricAssociation(rubric, entity, rubricVisible, 
            subRubricAssociationId, con);
      }
      result = new RubricAssociationComposite(entity, association, rubric);
    }
    else
    {
      throw new SaveRubricAssociationException("Rubric is not valid",
        "InvalidRubric");
    }
    return result;
  }
  
  
  /**
   * <p>
   * Method reloads the {@link RubricAssociation} by rubric id, association
   * entity id, and sub assoc id.
   * </p>
   * @param rubricId    The rubric id.
   * @param associationEntityId The association entity id.
   * @param subAssocId The sub association id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link RubricAssociation} <code>RubricAssociation</code>.
   * @throws PersistenceException Thrown for any problems encountered while
   * retrieving the RubricAssociation.
   */
  private RubricAssociation getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
      Id rubricId, Id associationEntityId, Id subAssocId, Connection con)
    throws PersistenceException
  {
    return RubricAssociationFactory.getInstance()
      .getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
        rubricId, associationEntityId, subAssocId, con);
  }
  
  
  /**
   * <p>
   * Method gets a {@link RubricLink} object by rubricId and evaluation entity id.
   * </p>
   * @param rubricId The rubric id.
   * @param evaluationEntityId The evaluation entity id.
   * @param subAssocId The sub association id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link RubricLink} <code>RubricLink</code> RubricLink; null will be 
   * returned if the data does not exist in the database.
   * @throws PersistenceException Thrown for any problems encountered while
   * retrieving the RubricLink.
   */
  private RubricLink getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
      Id rubricId, Id evaluationEntityId, Id subAssocId, Connection con)
    throws PersistenceException
  {
    return RubricAssociationFactory.getInstance()
      .getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(rubricId,
        evaluationEntityId, subAssocId, con);
  }
  
  
  /**
   * <p>
   * Method loads the Rubric.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link Rubric} <code>Rubric</code>.
   * @throws PersistenceException Thrown for any problems encountered while
   * retrieving the Rubric.
   */
  private Rubric getRubric(Id rubricId, Connection con)
    throws PersistenceException
  {
    Rubric rubric = null;
    try
    {
      // This uses the loader's own lookup rather than the association factory, and a missing key
      // becomes null instead of an exception.
      rubric = RubricDbLoader.Default.getInstance().loadById(rubricId, con);
    }
    catch (KeyNotFoundException knfe)
    {
      // if rubric not found, reset it to null.
      rubric = null;
    }
    return rubric;
  }
  

  /**
   * <p>
   * Method creates a new {@link AssociationEntity} object.
   * </p>
   * @param entityObjectId The entity object id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link AssociationEntity} <code>AssociationEntity</code> object
   * @throws SaveRubricAssociationException Thrown for any problems encountered 
   * while saving the AssociationEntity.
   */
  private AssociationEntity createAssociationEntity(Id entityObjectId,
      Connection con)
   throws SaveRubricAssociationException
  {
    AssociationEntity entity = null;
    // With a null or unset id, no row is persisted and null is returned; the public entry points
    // reject such ids before this point.
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        entity = new AssociationEntity();
        entity.setEntityId(entityObjectId);
        AssociationEntityDbPersister.Default.getInstance().persist(entity, con);
      }
      catch (Exception e)
      {
        throw new SaveRubricAssociationException(
          "Failed to create association entity",
          "DatabaseErrorInCreateAssocEntity", e);
      }
    }
    return entity;
  }
  

  /**
   * <p>
   * Method gets an {@link AssociationEntity} object.
   * </p>
   * @param entityObjectId The entity object id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link AssociationEntity} <code>AssociationEntity</code>; null will 
   * be returned if the AssociationEntity does not exist in the database.
   * @throws PersistenceException Thrown for any problems encountered while
   * retrieving the AssociationEntity.
   */
  private AssociationEntity getAssociationEntity(Id entityObjectId,
      Connection con)
    throws PersistenceException
  {
    return RubricAssociationFactory.getInstance().getAssociationEntity(
        entityObjectId, con);
  }
  

  /**
   * <p>
   * This method is called only when the 
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)} returns 
   * false.
   * </p>
   * <p>
   * Method creates the EvaluationEntity if it does not already exist.
   * </p>
   * <p>
   * Method creates the RubricLink is it does not already exist.
   * </p>
   * <p>
   * Method returns the {@link RubricLinkComposite} which contains the
   * RubricLink and EvaluationEntity.
   * </p>
   * 
   * @param rubricId The rubric id.
   * @param entityObjectId The entity object id.
   * @param rubricVisible The indication flag that the rubric association is 
   * visible of not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return RubricLinkComposite <code>RubricLinkComposite</code> which contains
   * the RubricLink and EvaluationEntity.
   * @throws PersistenceException
   * @throws SaveRubricAssociationException
   */
  private RubricLinkComposite createRubricLink(Id rubricId, Id entityObjectId,
      boolean rubricVisible, Id subRubricAssociationId, Connection con)
    throws PersistenceException, SaveRubricAssociationException
  {
    RubricLinkComposite result = null;
    RubricLink link = null;
    // This mirrors createRubricAssociation: it finds or creates the evaluation entity, then reuses
    // a link that matches rubric, entity and sub-association id.
    EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
    if (entity == null)
    {
      entity = createEvaluationEntity(entityObjectId, con);
    }
    else
    {
      // Check if rubric link entry already existed for the same rubric id and
      // entity object id combination. If so just return the existed one.
      link = getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
          rubricId, entity.getId(), subRubricAssociationId, con);
    }
    Rubric rubric = getRubric(rubricId, con);
    if (rubric != null)
    {
      if (link == null)
      {
        // An existing link keeps its original visibility and rubric version; only a newly created
        // link takes the current rubric version.
        link = createRubricLink(rubric, entity, rubricVisible,
            subRubricAssociationId, con);
      }
      result = new RubricLinkComposite(entity, link, rubric);
    }
    else
    {
      throw new SaveRubricAssociationException("Rubric is not valid",
        "InvalidRubric");
    }
    return result;
  }
  
  
  /**
   * <p>
   * Method creates a new {@link RubricLink} object.
   * </p>
   * @param rubric              The {@link Rubric} object.
   * @param evaluationEntity    The {@link EvaluationEntity} object.
   * @param rubricVisible The indication flag that the rubric is visible of not. 
   * True if visible or false if invisible.
   * @param con         <code>Connection</code> to persistence store.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @return {@link RubricLink} <code>RubricLink</code> object
   * @throws SaveRubricAssociationException Thrown for any problems encountered 
   * while saving the rubric association.
   */
  private RubricLink createRubricLink(Rubric rubric,
      EvaluationEntity evaluationEntity, boolean rubricVisible,
      Id subRubricAssociationId, Connection con)
    throws SaveRubricAssociationException
  {
    RubricLink link = null;
    try
    {
      // The link records the rubric version at the moment it is created, so later edits to the
      // rubric do not change the version stored on this link.
      int version = rubric.getVersion();
      link = new RubricLink(rubric.getId(), evaluationEntity.getId(), version,
          rubricVisible, subRubricAssociationId);
      RubricLinkDbPersister.Default.getInstance().persist(link, con);
    }
    catch (Exception e) {
      throw new SaveRubricAssociationException(
        "Failed to create rubric link.", "DatabaseErrorInCreateRubricEval", e);
    }
    return link;
  }

  
  /**
   * <p>
   * Method creates a new {@link RubricAssociation} object.
   * </p>
   * @param rubric              The {@link Rubric} object.
   * @param associationEntity   The {@link AssociationEntity} object.
   * @param rubricVisible The indication flag that the rubric association is visible 
   * of not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return {@link RubricAssociation} <code>RubricAssociation</code> object
   * @throws SaveRubricAssociationException Thrown for any problems encountered 
   * while saving the rubric association.
   */
  private RubricAssociation createRubricAssociation(Rubric rubric,
      AssociationEntity associationEntity, boolean rubricVisible, 
      Id subRubricAssociationId, Connection con)
    throws SaveRubricAssociationException
  {
    RubricAssociation association = null;
    try
    {
      // As with links, the association captures the rubric version at creation time.
      int version = rubric.getVersion();
      association = new RubricAssociation(rubric.getId(),
          associationEntity.getId(), version, rubricVisible, 
          subRubricAssociationId);
      RubricAssociationDbPersister.Default.getInstance().persist(
        association, con);
    }
    catch (Exception e) {
      throw new SaveRubricAssociationException(
        "Failed to create rubric association",
        "DatabaseErrorInCreateRubricAssoc", e);
    }
    return association;
  }
  

  /**
   * <p>
   * Method creates a new {@link EvaluationEntity} object.
   * </p>
   * @param entityObjectId The entity object id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link EvaluationEntity} <code>EvaluationEntity</code> object
   * @throws SaveRubricAssociationException Thrown for any problems encountered 
   * while saving the EvaluationEntity.
   */
  private EvaluationEntity createEvaluationEntity(Id entityObjectId,
      Connection con)
   throws SaveRubricAssociationException
  {
    EvaluationEntity entity = null;
    if (entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        entity = new EvaluationEntity();
        entity.setEntityId(entityObjectId);
        EvaluationEntityDbPersister.Default.getInstance().persist(
          entity, con);
      }
      catch (Exception e)
      {
        throw new SaveRubricAssociationException(
          "Failed to create evaluation entity",
          "DatabaseErrorInCreateEvalEntity", e);
      }
    }
    return entity;
  }
  
  
  /**
   * <p>
   * Method gets an {@link EvaluationEntity} object.
   * </p>
   * @param entityObjectId The entity object id.
   * @param con         <code>Connection</code> to persistence store.
   * @return {@link EvaluationEntity} <code>EvaluationEntity</code>; null will 
   * be returned if the EvaluationEntity does not exist in the database.
   * @throws PersistenceException Thrown for any problems encountered while
   * retrieving the EvaluationEntity.
   */
  private EvaluationEntity getEvaluationEntity(Id entityObjectId,
      Connection con)
    throws PersistenceException
  {
    return RubricAssociationFactory.getInstance().getEvaluationEntity(
        entityObjectId, con);
  }

  /**
   * <p>
   * Method to create a list of rubric association or rubric link for a list
   * of rubricIds if the specified entity object data type is supported.
   * </p>
   * <p>
   * If the specified entity object data type is
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)}, method
   * will create an AssociationEntity and list of RubricAssociation and put with rubricId as a key.
   * </p>
   * <p>
   * Else if the specified entity object data type is
   * {@link EvaluationEntity#isEntityObjectDataTypeSupported(Id)}, method
   * will create an EvaluationEntity and list of RubricLink and put with rubricId as a key.
   * </p>
   * <p>
   * Throws a {@link SaveRubricAssociationException} if the specified entity
   * object data type is not supported.
   * </p>
   *
   * @param rubricIdList The list of rubric ids for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param rubricVisible The indication flag that the rubric association is 
   * visible or not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return Map<Id,<code>BaseRubricAssocComposite</code> which
   * contains the list of (association entity and rubric association) or (evaluation
   * entity and rubric link).
   * @throws SaveRubricAssociationException Thrown if failed to create the rubric
   * association because of illegal argument.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   * @throws RubricNoLongerExistsException If the rubric object no longer exists.
   */
  private Map<Id,BaseRubricAssocComposite> createNewRubricAssociation(List<Id>
      rubricIdList, Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId,Connection con)
    throws SaveRubricAssociationException, PersistenceException,
        RubricNoLongerExistsException
  {

    Map <Id,BaseRubricAssocComposite> result = null;
    // An empty list is rejected as an illegal argument instead of returning an empty map.
    if (rubricIdList != null && rubricIdList.size() > 0 && entityObjectId != null &&
        entityObjectId.isSet())
    {
      // Unlike the single-rubric overload, no status check happens here; each rubric is checked
      // inside the loop after it has been loaded.
      if (AssociationEntity.isEntityObjectDataTypeSupported(entityObjectId))
      {
        result = createRubricAssociation(rubricIdList, entityObjectId, rubricVisible,
            subRubricAssociationId, con);
      }
      else if (EvaluationEntity.isEntityObjectDataTypeSupported(entityObjectId))
      {
        result = createRubricLink(rubricIdList, entityObjectId, rubricVisible,
            subRubricAssociationId, con);
      }
      else
      {
        throw new SaveRubricAssociationException(
          "Entity object data type is not supported for rubric association",
          "EntityDataTypeNotSpported");
      }
    }
    else
    {
      throw new SaveRubricAssociationException("Invalid input argument",
        "IllegalArgument");
    }
    return result;
  }

  /**
   * <p>
   * This method is called only when the
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)}
   * returns true.
   * </p>
   * <p>
   * Method creates the AssociationEntity if it does not already exist.
   * </p>
   * <p>
   * Method creates the RubricAssociation is it does not already exist with
   * rubricId as a key in a Map.
   * </p>
   * <p>
   * Method returns the List of {@link RubricAssociationComposite} which contains the
   * RubricAssociation and AssociationEntity.
   * </p>
   *
   * @param rubricIdList The rubric id.
   * @param entityObjectId The entity object id.
   * @param rubricVisible The indication flag that the rubric association is
   * visible of not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return Map<Id,RubricAssociationComposite> <code>Map of RubricAssociationComposite</code>
   * which contains the RubricAssociation and AssociationEntity for each rubricId.
   * @throws PersistenceException
   * @throws SaveRubricAssociationException
   */
  private Map<Id,BaseRubricAssocComposite> createRubricAssociation(List<Id> rubricIdList,
      Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId,
      Connection con)
    throws PersistenceException, SaveRubricAssociationException, RubricNoLongerExistsException
  {
    Map <Id,BaseRubricAssocComposite> result = new HashMap<Id,BaseRubricAssocComposite>();
    AssociationEntity entity = getAssociationEntity(entityObjectId, con);
    // This flag replaces a per-rubric lookup when the entity is new, because no association can
    // exist for a freshly created entity.
    boolean entityAlreadyExists = false;
    if (entity == null)
    {
      entity = createAssociationEntity(entityObjectId, con);
    }
    else
    {
      //
      // Check if rubric association entry already existed for the same
      // rubric id, entity object id & sub association id combination. If so
      // just return. Do not create a new one.
      //
      entityAlreadyExists = true;
    }

    for (Id rubricId: rubricIdList)
    {
      RubricAssociation association = null;
      Rubric rubric = getRubric(rubricId, con);
      // The status is checked on the loaded object, which may be null. Whatever this check does
      // with null decides whether the "InvalidRubric" branch below can ever be reached.
      RubricDefinitionManager.checkRubricStatus(rubric);

      if (rubric != null)
      {
        if(entityAlreadyExists)
        {
          association = getRubricAssociationByRubricIdAndAssociationEntityIdAndSubAssocId(
          rubricId, entity.getId(), subRubricAssociationId, con);
        }
        if (association == null)
        {
          // Rubrics are processed in list order and each is persisted as it goes. If a later
          // rubric fails, earlier rows have already been written within the same transaction.
          association = createRubricAssociation(rubric, entity, rubricVisible,
            subRubricAssociationId, con);
        }

        RubricAssociationComposite associationComposite = new RubricAssociationComposite(entity, association, rubric);
        // A duplicate id in the list maps to the same existing association on its second pass, and
        // the map keeps a single entry for it.
        result.put(rubricId,associationComposite);
      }
      else
      {
        throw new SaveRubricAssociationException("Rubric is not valid",
          "InvalidRubric");
      }
    }
    return result;
  }


  /**
   * <p>
   * This method is called only when the
   * {@link AssociationEntity#isEntityObjectDataTypeSupported(Id)} returns
   * false.
   * </p>
   * <p>
   * Method creates the EvaluationEntity if it does not already exist.
   * </p>
   * <p>
   * Method creates the RubricLink is it does not already exist.
   * </p>
   * <p>
   * Method returns a Map of {@link RubricLinkComposite} with rubricId as a Key
   * which contains the RubricLink and EvaluationEntity.
   * </p>
   *
   * @param rubricIdList list of rubric id.
   * @param entityObjectId The entity object id.
   * @param rubricVisible The indication flag that the rubric association is
   * visible of not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return Map<Id,RubricLinkComposite> <code>Map of RubricLinkComposite</code>
   * which contains the RubricLink and EvaluationEntity for each rubricId.
   * @throws PersistenceException
   * @throws SaveRubricAssociationException
   */
  private Map<Id,BaseRubricAssocComposite> createRubricLink(List<Id> rubricIdList, Id entityObjectId,
      boolean rubricVisible, Id subRubricAssociationId, Connection con)
    throws PersistenceException, SaveRubricAssociationException, RubricNoLongerExistsException
  {
    // This is the link counterpart of the list createRubricAssociation, with the same ordering,
    // duplicate-id and failure behaviour.
    Map <Id,BaseRubricAssocComposite> result = new HashMap<Id,BaseRubricAssocComposite>();
    EvaluationEntity entity = getEvaluationEntity(entityObjectId, con);
    boolean entityAlreadyExists = false;
    if (entity == null)
    {
      entity = createEvaluationEntity(entityObjectId, con);
    }
    else
    {
      // Check if rubric link entry already existed for the same rubric id and
      // entity object id combination. If so just return the existed one.
      entityAlreadyExists = true;
    }

    for(Id rubricId: rubricIdList)
    {
      RubricLink link = null;
      Rubric rubric = getRubric(rubricId, con);
      RubricDefinitionManager.checkRubricStatus(rubric);
      if (rubric != null)
      {

      if(entityAlreadyExists)
      {
        link = getRubricLinkByRubricIdAndEvaluationEntityIdAndSubAssocId(
        rubricId, entity.getId(), subRubricAssociationId, con);
        }
        if (link == null)
        {
          link = createRubricLink(rubric, entity, rubricVisible,
            subRubricAssociationId, con);
        }
        RubricLinkComposite linkComposite = new RubricLinkComposite(entity, link, rubric);
        result.put(rubricId,linkComposite);
      }
      else
      {
        throw new SaveRubricAssociationException("Rubric is not valid",
          "InvalidRubric");
      }
    }
    return result;
  }

  public DatabaseTransaction getCreateNewRubricAssociationTxn(
      Id rubricId, Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId)
  {
    return new CreateNewRubricAssociationTxn(rubricId, entityObjectId,
      rubricVisible, subRubricAssociationId);
  }

  protected class CreateNewRubricAssociationTxn extends DatabaseTransaction
  {
    private final Id _rubricId;
    private final Id _entityObjectId;
    private final boolean _rubricVisible;
    private final Id _subRubricAssociationId;
    private BaseRubricAssocComposite _baseRubricAssocComposite;
    
    public CreateNewRubricAssociationTxn(Id rubricId,
        Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId)
    {
      // The transaction names appear swapped: this single-rubric transaction is labelled
      // "create.list...", and the list transaction below is labelled "create.one...".
      super("create.list.of.rubric.association.or.link");
      _rubricId = rubricId;
      _entityObjectId = entityObjectId;
      _rubricVisible = rubricVisible;
      _subRubricAssociationId = subRubricAssociationId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      try
      {
        // The result is stored on the transaction object because run returns void; callers read it
        // with getBaseRubricAssocComposite after the transaction runs.
        _baseRubricAssocComposite = createNewRubricAssociation(
        _rubricId, _entityObjectId, _rubricVisible, _subRubricAssociationId, con);
      }
      catch (SaveRubricAssociationException srae)
      {
        // Checked save errors are rethrown as PersistenceException so the DatabaseTransaction
        // contract is met and the transaction can roll back; the original is kept as the cause.
        throw new PersistenceException("Failed to save rubric association " +
          "for rubric id = " + _rubricId + ", entity object id = " +
          _entityObjectId + ", and sub-association id = " +
          _subRubricAssociationId, srae);
      }
      catch (RubricNoLongerExistsException rnlee)
      {
        throw new PersistenceException("Rubric no longer exists for rubric id = " + _rubricId, rnlee);
      }
    }

    /**
     * This returns null until run has completed successfully.
     */
    public BaseRubricAssocComposite getBaseRubricAssocComposite()
    {
      return _baseRubricAssocComposite;
    }

  }

  public DatabaseTransaction getCreateNewRubricAssociationListTxn(
      List<Id> rubricId, Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId)
  {
    return new CreateNewRubricAssociationListTxn(rubricId, entityObjectId,
      rubricVisible, subRubricAssociationId);
  }

  protected class CreateNewRubricAssociationListTxn extends DatabaseTransaction
  {
    private final List<Id> _rubricIdList;
    private final Id _entityObjectId;
    private final boolean _rubricVisible;
    private final Id _subRubricAssociationId;
    private Map<Id,BaseRubricAssocComposite> _baseRubricAssocCompositeMap;

    public CreateNewRubricAssociationListTxn(List<Id> rubricIdList,
        Id entityObjectId, boolean rubricVisible, Id subRubricAssociationId)
    {
      super("create.one.rubric.association.or.link");
      _rubricIdList = rubricIdList;
      _entityObjectId = entityObjectId;
      _rubricVisible = rubricVisible;
      _subRubricAssociationId = subRubricAssociationId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      try
      {
        // A failure at any rubric aborts the whole list, and the map is only assigned once every
        // rubric has succeeded.
        _baseRubricAssocCompositeMap = createNewRubricAssociation(
        _rubricIdList, _entityObjectId, _rubricVisible, _subRubricAssociationId, con);
      }
      catch (SaveRubricAssociationException srae)
      {
        throw new PersistenceException("Failed to create the list of rubric associations " +
          "for entity object id = " + _entityObjectId + ", and sub-association id = " +
          _subRubricAssociationId, srae);
      }
      catch (RubricNoLongerExistsException rnlee)
      {
        throw new PersistenceException("Rubric no longer exists.", rnlee);
      }
    }
    public Map<Id,BaseRubricAssocComposite> getBaseRubricAssocCompositeMap()
    {
      // This returns null until run has completed successfully.
      return _baseRubricAssocCompositeMap;
    }

  }

}
