/*
 * Deletes rubric associations, rubric links, association and evaluation entities, rubric
 * evaluations and rubric definitions through one shared instance. Each operation comes as a pair:
 * the short form passes a null connection to the long form, which asks a delete helper for a
 * DatabaseTransaction and hands it, with the connection, to the inherited runTransaction. The
 * "Base" methods first look up an EntityType for the id. They send association entities to the
 * association-side deletes and evaluation entities to the link-side deletes. Definition deletes
 * consult RubricAssociationManager first and report through their boolean whether anything was
 * removed.
 */
package blackboard.platform.rubric;

import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Use this series of methods with great trepidation!!
 */
public final class RubricDeletionManager extends BaseRubricAssociationManager
{  
  /**
   * Created eagerly when the class loads; with the private constructor below it is the only
   * instance getInstance can return.
   */
  private static RubricDeletionManager _theInstance = new RubricDeletionManager();
  
  private RubricDeletionManager(){};
  
  /**
   * No lazy creation happens here, so concurrent callers need no synchronization to get the
   * instance.
   */
  public static RubricDeletionManager getInstance()
  {
    return _theInstance;
  }
  
  /**
   * Short form: passes a null connection to the three-argument form below, the same pattern every
   * one-argument overload in this class follows.
   */
  public void removeRubricAssociations(List<Id> rubricIds, Id entityObjectId) throws PersistenceException
  {
    removeRubricAssociations(rubricIds, entityObjectId, null);
  }
  
  /**
   * Builds one transaction from the whole rubricIds list together with entityObjectId, so the list
   * is handled by a single runTransaction call rather than one call per rubric.
   */
  public void removeRubricAssociations(List<Id> rubricIds, Id entityObjectId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(rubricIds, entityObjectId);
    runTransaction(txn, con);
  }
  
  
  
  protected void deleteRubricAssociationById(Id rubricAssociationId) throws PersistenceException
  {
    deleteRubricAssociationById(rubricAssociationId, null);
  }
  
  /**
   * Each call builds a new RubricAssociationDeleteHelper, which only supplies the transaction;
   * runTransaction executes it with con as given.
   */
  protected void deleteRubricAssociationById(Id rubricAssociationId, Connection con) throws PersistenceException
  { 
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteRubricAssociationByIdTxn(rubricAssociationId);
    runTransaction(txn, con);
  }
  
  
  public void deleteBaseRubricAssociationById(Id baseRubricAssociationId) throws PersistenceException
  {
    deleteBaseRubricAssociationById(baseRubricAssociationId, null);
  }
  
  /**
   * Dispatches on the stored entity type of the id: for ASSOCIATION_ENTITY the id is treated as a
   * rubric association id, for EVALUATION_ENTITY the same id is treated as a rubric link id. Any
   * other type deletes nothing and raises no error, and since the method is void the caller gets
   * no signal of that.
   */
  public void deleteBaseRubricAssociationById(Id baseRubricAssociationId, Connection con) throws PersistenceException
  {
    EntityType entityType = getEntityTypeByBaseRubricAssociationId(baseRubricAssociationId);
    if(entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      deleteRubricAssociationById(baseRubricAssociationId, con);
    }
    else if(entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      deleteRubricLinkById(baseRubricAssociationId, con);
    }
  }
  
  
  
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteRubricAssociationByEntityObjectId(entityObjectId, null);
  }
  
  /**
   * Association-side counterpart of deleteRubricLinkByEntityObjectId; the delete is keyed on the
   * entity object rather than on the association's own id.
   */
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteRubricAssociationByEntityObjectIdTxn(entityObjectId);
    runTransaction(txn, con);
  }
  
  
  
  protected void deleteRubricAssociationByAssocEntityId(Id associationEntityId) throws PersistenceException
  {
    deleteRubricAssociationByAssocEntityId(associationEntityId, null);
  }
  
  protected void deleteRubricAssociationByAssocEntityId(Id associationEntityId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteRubricAssociationByAssocEntityIdTxn(associationEntityId);
    runTransaction(txn, con);
  }
  
  
  
  public void deleteBaseRubricAssociationByBaseAssocEntityId(Id baseAssociationEntityId) throws PersistenceException
  {
    deleteBaseRubricAssociationByBaseAssocEntityId(baseAssociationEntityId, null);
  }
  
  /**
   * Same dispatch as deleteBaseRubricAssociationById, but the id names an association or
   * evaluation entity; on the evaluation side only the rubric links of that entity are removed,
   * not the entity itself.
   */
  public void deleteBaseRubricAssociationByBaseAssocEntityId(Id baseAssociationEntityId, Connection con) throws PersistenceException
  {
    EntityType entityType = getEntityTypeByBaseAssociationEntityId(baseAssociationEntityId);
    if(entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      deleteRubricAssociationByAssocEntityId(baseAssociationEntityId, con);
    }
    else if(entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      deleteRubricLinkByEvalEntityId(baseAssociationEntityId, con);
    }
  }
  
  
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteAssociationEntityByEntityObjectId(entityObjectId, null);
  }
  
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteAssociationEntityByEntityObjectIdTxn(entityObjectId);
    runTransaction(txn, con);
  }
  
  
  
  protected void deleteAssociationEntityById(Id associationEntityId) throws PersistenceException
  {
    deleteAssociationEntityById(associationEntityId, null);
  }
  
  protected void deleteAssociationEntityById(Id associationEntityId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricAssociationDeleteHelper().getDeleteAssociationEntityByIdTxn(associationEntityId);
    runTransaction(txn, con);
  }
  
  
  
  public void deleteBaseAssociationEntityById(Id baseAssociationEntityId) throws PersistenceException
  {
    deleteBaseAssociationEntityById(baseAssociationEntityId, null);
  }
  
  /**
   * Removes the entity itself: evaluation entities go through deleteEvaluationEntityById, whose
   * helper transaction deletes the entity's rubric links before the entity row.
   */
  public void deleteBaseAssociationEntityById(Id baseAssociationEntityId, Connection con) throws PersistenceException
  {
    EntityType entityType = getEntityTypeByBaseAssociationEntityId(baseAssociationEntityId);
    if(entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      deleteAssociationEntityById(baseAssociationEntityId, con);
    }
    else if(entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      deleteEvaluationEntityById(baseAssociationEntityId, con);
    }
  }
  
  
  
  protected void deleteRubricLinkById(Id rubricLinkId) throws PersistenceException
  {
    deleteRubricLinkById(rubricLinkId,  null);
  }
  
  /**
   * The link helper's delete by id ignores KeyNotFoundException, so an id with no stored link
   * completes without error.
   */
  protected void deleteRubricLinkById(Id rubricLinkId,  Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteRubricLinkByIdTxn(rubricLinkId);
    runTransaction(txn, con);
  }
  
  
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteRubricLinkByEntityObjectId(entityObjectId, null);
  }
  
  /**
   * If the entity object's data type matches neither the e-portfolio nor the evidence-area type,
   * the helper throws IllegalArgumentException from inside the transaction.
   */
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteRubricLinkByEntityObjectIdTxn(entityObjectId);
    runTransaction(txn, con);
  }
  
  
  protected void deleteRubricLinkByEvalEntityId(Id evalEntityId) throws PersistenceException
  {
    deleteRubricLinkByEvalEntityId(evalEntityId, null);
  }
  
  protected void deleteRubricLinkByEvalEntityId(Id evalEntityId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteRubricLinkByEvalEntityIdTxn(evalEntityId);
    runTransaction(txn, con);
  }
  
  
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteEvaluationEntityByEntityObjectId(entityObjectId, null);
  }
  
  /**
   * Removes the entity object's rubric links and then its evaluation entities, both within one
   * helper transaction.
   */
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteEvaluationEntityByEntityObjectIdTxn(entityObjectId);
    runTransaction(txn, con);
  }
  
 
  protected void deleteEvaluationEntityById(Id evalEntityId) throws PersistenceException
  {
    deleteEvaluationEntityById(evalEntityId, null);
  }
  
  protected void deleteEvaluationEntityById(Id evalEntityId, Connection con) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteEvaluationEntityByIdTxn(evalEntityId);
    runTransaction(txn, con);
  } 
  
  
  public boolean deleteRubricDefinitionByRubricId(Id rubricId) throws PersistenceException
  {
    return deleteRubricDefinitionByRubricId(rubricId, null);
  }
  
  /**
   * Cases: hasAssociations true returns false and changes nothing; hasAssociations false with
   * hasLinks true soft-deletes and returns true; both false hard-deletes and returns true. Both
   * checks and the delete use the same connection argument.
   */
  public boolean deleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException
  {
    boolean deleted = false;
    RubricAssociationManager rubricAssociationManager = RubricAssociationManager.getInstance();
    
    boolean hasAssociations = rubricAssociationManager.hasRubricAssociationsByRubricId(rubricId, connection);
    boolean hasLinks = rubricAssociationManager.hasRubricLinksByRubricId(rubricId, connection);
    
    if(!hasAssociations){
      if(hasLinks) {
        softDeleteRubricDefinitionByRubricId(rubricId, connection);
      }else {
        hardDeleteRubricDefinitionByRubricId(rubricId, connection);
      }
      deleted = true;
    }
    
    return deleted;
  }
  
  
  /**
   * Soft and hard deletes differ only in which RubricDefinitionDeleteHelper transaction runs;
   * being private, they are reached only through deleteRubricDefinitionByRubricId after its
   * checks.
   */
  private void softDeleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricDefinitionDeleteHelper().getSoftDeleteRubricDefinitionByRubricIdTxn(rubricId);
    runTransaction(txn, connection);
  }
  
  private void hardDeleteRubricDefinitionByRubricId(Id rubricId, Connection connection) throws PersistenceException
  {
    DatabaseTransaction txn = new RubricDefinitionDeleteHelper().getDeleteRubricDefinitionByRubricIdTxn(rubricId);
    runTransaction(txn, connection);
  }
  
  
  public boolean deleteRubricDefinitionByWorkContextId(Id workContextId) throws PersistenceException
  {
    return deleteRubricDefinitionByWorkContextId(workContextId, null);
  }
  

  /**
   * All or nothing on canDeleteOwningWorkContext: false returns false with no change, true
   * hard-deletes the work context's definitions and returns true. There is no soft-delete path
   * here.
   */
  public boolean deleteRubricDefinitionByWorkContextId(Id workContextId, Connection connection) throws PersistenceException
  {    
    boolean deleted = false;
    RubricAssociationManager rubricAssociationManager = RubricAssociationManager.getInstance();
    if(rubricAssociationManager.canDeleteOwningWorkContext(workContextId, connection)){
      hardDeleteRubricDefinitionByWorkContextId(workContextId, connection);
      deleted = true;
    }
    
    return deleted;
  }

  private void hardDeleteRubricDefinitionByWorkContextId(Id workContextId, Connection con) throws PersistenceException
  {  
    DatabaseTransaction txn = new RubricDefinitionDeleteHelper().getDeleteRubricDefinitionByWorkContextIdTxn(workContextId);
    runTransaction(txn, con);
  }
  
  
  public void deleteBaseRubricAssociationByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteBaseRubricAssociationByEntityObjectId(entityObjectId, null);
  }
  
  /**
   * Routes by the entity object's type: association entities go to the association helper's delete
   * by entity object, evaluation entities only have their rubric links removed.
   */
  public void deleteBaseRubricAssociationByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if(entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      deleteRubricAssociationByEntityObjectId(entityObjectId, con);
    }
    else if(entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      deleteRubricLinkByEntityObjectId(entityObjectId, con);
    }
  }
  
  
  public void deleteBaseAssociationEntityByEntityObjectId(Id entityObjectId) throws PersistenceException
  {
    deleteBaseAssociationEntityByEntityObjectId(entityObjectId, null);
  }
  
  /**
   * Evaluation entities here go through the link helper, which removes the matching rubric links
   * before the evaluation entities of the entity object.
   */
  public void deleteBaseAssociationEntityByEntityObjectId(Id entityObjectId, Connection con) throws PersistenceException
  {
    EntityType entityType = getEntityTypeByEntityObjectId(entityObjectId);
    if(entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      deleteAssociationEntityByEntityObjectId(entityObjectId, con);
    }
    else if(entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      deleteEvaluationEntityByEntityObjectId(entityObjectId, con);
    }
  }

  
  public void deleteRubricEvaluationById(Id rubricEvaluationId) throws PersistenceException
  {
    deleteRubricEvaluationById(rubricEvaluationId, null);
  }  
  
  /**
   * No type dispatch: the id goes straight to the link helper, which ignores a rubric evaluation
   * that is not found.
   */
  public void deleteRubricEvaluationById(Id rubricEvaluationId, Connection con) throws PersistenceException
  {
    
    DatabaseTransaction txn = new RubricLinkDeleteHelper().getDeleteRubricEvaluationByIdTxn(rubricEvaluationId);
    runTransaction(txn, con);
  }
  
}
