package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricAssociationCountQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricLinkCountQuery;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public final class RubricAssociationManager extends BaseRubricAssociationManager
{
  /**
   * The instance is created eagerly, before the static block below runs, because static
   * initializers run in textual order.
   */
  private static RubricAssociationManager _theInstance =
    new RubricAssociationManager();
  
  /**
   * Loading both entity classes runs their static setup. That setup has to happen before
   * isEntityObjectDataTypeSupported is called on them during association creation.
   */
  static
  {
    // instantiating these classes triggers their static initialization
    new AssociationEntity();
    new EvaluationEntity();
  }
  
  
  //
  // Prevents anyone from instantiating
  //
  private RubricAssociationManager()
  {
    
  }
  
  
  /**
   * Returns a <code>RubricAssociationManager</code> instance.
   */
  public static RubricAssociationManager getInstance()
  {
    return _theInstance;
  }
  
  
  /**
   * Public method to create a rubric association with visibility default to true
   * and sub rubric association id null if the specified entity object data type is 
   * supported.
   * 
   * @param rubricId The rubric id for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @return BaseRubricAssocComposite <code>BaseRubricAssocComposite</code> 
   * which contains the association entity and rubric association or evaluation 
   * entity and rubric link.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public BaseRubricAssocComposite createNewRubricAssociation(
      Id rubricId, Id entityObjectId) throws PersistenceException
  {
    // These defaults are visible = true and no sub-association id.
    return createNewRubricAssociation(rubricId, entityObjectId, true, null);
  }
  

  /**
   * Public method to create a rubric association with visibility default to true
   * and sub rubric association id null based on the specified input parameter 
   * and connection object.
   * 
   * @param rubricId The rubric id for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param con <code>Connection</code>  to persistence store.
   * @return BaseRubricAssocComposite <code>BaseRubricAssocComposite</code> 
   * which contains the association entity and rubric association or evaluation 
   * entity and rubric link.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public BaseRubricAssocComposite createNewRubricAssociation(
      Id rubricId, Id entityObjectId, Connection con)
  throws PersistenceException
  {
    return createNewRubricAssociation(rubricId, entityObjectId, true, null, con);
  }

  
  /**
   * Public method to create a rubric association based on the specified
   * entity object data type.
   * 
   * @param rubricId The rubric id for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param rubricVisible The indication flag that the rubric association is
   * visible or not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @return BaseRubricAssocComposite <code>BaseRubricAssocComposite</code> 
   * which contains the association entity and rubric association or evaluation 
   * entity and rubric link.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public BaseRubricAssocComposite createNewRubricAssociation(
      Id rubricId, Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId) throws PersistenceException
  {
    // A null connection is passed through to runTransaction, which is left to obtain its own
    // connection.
    return createNewRubricAssociation(rubricId, entityObjectId, rubricVisible,
        subRubricAssociationId, null);
  }


  /**
   * Public method to create a rubric association based on the specified
   * entity object data type, and the specified connection object.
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
   * @return BaseRubricAssocComposite <code>BaseRubricAssocComposite</code> 
   * which contains the association entity and rubric association or evaluation 
   * entity and rubric link.
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public BaseRubricAssocComposite createNewRubricAssociation(
      Id rubricId, Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId, Connection con) throws PersistenceException
  {
    // A new helper is created for each call because the transaction is an inner class bound to a
    // helper instance.
    DatabaseTransaction tx = new RubricAssociationHelper().
      getCreateNewRubricAssociationTxn(rubricId, entityObjectId, rubricVisible,
      subRubricAssociationId);
    runTransaction(tx, con);
    // The cast holds because the helper's factory method always returns a
    // CreateNewRubricAssociationTxn.
    return ((RubricAssociationHelper.CreateNewRubricAssociationTxn)tx).
      getBaseRubricAssocComposite();
  }

  /**
   * Public method to create a list of rubric associations for an entity object 
   * based on the specified input parameter.
   *
   * @param rubricIdList The list of rubric ids for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @return Map<Id,<code>BaseRubricAssocComposite</code> which
   * contains the map of rubric ids to (association entity and list of rubric associations) or (evaluation
   * entity and list of rubric links).
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public Map<Id,BaseRubricAssocComposite> createNewRubricAssociation(
      List<Id> rubricIdList, Id entityObjectId)
    throws PersistenceException
  {
    return createNewRubricAssociation(rubricIdList, entityObjectId, null);
  }

  /**
   * Public method to create a list of rubric associations with visibility default to true
   * and sub rubric association id null for an entity object based on the
   * specified input parameter and connection object.
   *
   * @param rubricIdList The list of rubric ids for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param con <code>Connection</code>  to persistence store.
   * @return Map<Id,<code>BaseRubricAssocComposite</code> which
   * contains the map of rubric ids to (association entity and list of rubric associations) or (evaluation
   * entity and list of rubric links).
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public Map<Id,BaseRubricAssocComposite> createNewRubricAssociation(
      List<Id> rubricIdList, Id entityObjectId, Connection con)
    throws PersistenceException
  {
    return createNewRubricAssociation(rubricIdList, entityObjectId, true, null, con);
  }


  /**
   * Public method to create a list of rubric associations based on the specified
   * entity object data type.
   *
   * @param rubricIdList The list of rubric ids for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param rubricVisible The indication flag that the rubric association is
   * visible or not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @return Map<Id,<code>BaseRubricAssocComposite</code> which
   * contains the map of rubric ids to (association entity and list of rubric associations) or (evaluation
   * entity and list of rubric links).
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public Map<Id,BaseRubricAssocComposite> createNewRubricAssociation(
      List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId)
    throws PersistenceException
  {
    return createNewRubricAssociation(rubricIdList, entityObjectId, rubricVisible, subRubricAssociationId,
        null);
  }


    /**
   * Public method to create a list of rubric associations based on the specified
   * entity object data type including list of rubricIds and connection object.
   *
   * @param rubricIdList The List of rubric ids for create rubric association.
   * @param entityObjectId The entity object id for create rubric association.
   * @param rubricVisible The indication flag that the rubric association is
   * visible or not. True if visible or false if invisible.
   * @param subRubricAssociationId The sub rubric association id. The
   * subAssociationId of parent rubric composite removes any existing tracking
   * rubric by filtering the association list for any entry matching the
   * subRubricAssociationId.
   * @param con <code>Connection</code>  to persistence store.
   * @return Map<Id,<code>BaseRubricAssocComposite</code> which
   * contains the map of rubric ids to (association entity and list of rubric associations) or (evaluation
   * entity and list of rubric links).
   * @throws PersistenceException Thrown if failed to save rubric association
   * because of internal error.
   */
  public Map<Id,BaseRubricAssocComposite> createNewRubricAssociation(
      List<Id> rubricIdList, Id entityObjectId, boolean rubricVisible,
      Id subRubricAssociationId, Connection con)
    throws PersistenceException
  {
    DatabaseTransaction tx =
      new RubricAssociationHelper().getCreateNewRubricAssociationListTxn(rubricIdList,
        entityObjectId, rubricVisible, subRubricAssociationId);

    runTransaction(tx, con);
    // The map is keyed by rubric id. A HashMap gives no ordering, so the order of the input list
    // is not preserved.
    return ((RubricAssociationHelper.CreateNewRubricAssociationListTxn)tx).getBaseRubricAssocCompositeMap();
  }

  
  /**
   * <p>
   * Method returns true if the Work Context can be deleted, otherwise false.
   * </p>
   * <p>
   * Returns true,
   *          <ul>
   *            <li>if RubricLinks with work context id are used in no Evaluations</li>
   *            <li>AND no RubricAssociations with work context id are used in no Instructional Deisgn Rubric</li>
   *          </ul>
   * otherwise returns false.
   * </p>
   * @param workContextId The work context id.
   * @return boolean <code>true<code> if the Work Context can be deleted,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking on the number of
   * usages of the rubrics assoicated with this workContextId.
   */
  public boolean canDeleteOwningWorkContext(Id workContextId)
  throws PersistenceException
  {
    return canDeleteOwningWorkContext(workContextId, null);
  }

  
  /**
   * <p>
   * Method returns true if the Work Context can be deleted, otherwise false.
   * </p>
   * <p>
   * Returns true,
   *          <ul>
   *            <li>if RubricLinks with work context id are used in no Evaluations</li>
   *            <li>AND no RubricAssociations with work context id are used in no Instructional Deisgn Rubric</li>
   *          </ul>
   * otherwise returns false.
   * </p>
   * @param workContextId The work context id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if the Work Context can be deleted,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking on the number of
   * usages of the rubrics assoicated with this workContextId.
   */
  public boolean canDeleteOwningWorkContext(Id workContextId, Connection con)
  throws PersistenceException
  {
    // Evaluation links are checked first, and the association count query only runs when no links
    // are found.
    return (!hasRubricLinksByWorkContextId(workContextId, con) &&
            !hasRubricAssociationsByWorkContextId(workContextId, con));
  }

  
  /**
   * <p>
   * Method returns true if Rubric can be deleted, otherwise false.
   * </p>
   * <p>
   * Returns true,
   *          <ul>
   *            <li>if the Rubric is used in no Evaluations</li>
   *            <li>AND the Rubric is used in no Instructional Deisgn Rubric</li>
   *          </ul>
   * otherwise returns false.
   * </p>
   * @param rubricId The rubric id.
   * @return boolean <code>true<code> if the Rubric can be deleted,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking on the number of
   * usages of the rubric.
   */
  public boolean canDeleteRubric(Id rubricId)
  throws PersistenceException
  {
    return canDeleteRubric(rubricId, null);
  }
  
  
  /**
   * <p>
   * Method returns true if Rubric can be deleted, otherwise false.
   * </p>
   * <p>
   * Returns true,
   *          <ul>
   *            <li>if the Rubric is used in no Evaluations</li>
   *            <li>AND the Rubric is used in no Instructional Deisgn Rubric</li>
   *          </ul>
   * otherwise returns false.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if the Rubric can be deleted,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking on the number of
   * usages of the rubric.
   */
  public boolean canDeleteRubric(Id rubricId, Connection con)
  throws PersistenceException
  {
    // A rubric is deletable only when both counts are zero; a single link or association blocks
    // deletion.
    return (!hasRubricLinksByRubricId(rubricId, con) &&
            !hasRubricAssociationsByRubricId(rubricId, con));
  }

  
  /**
   * <p>
   * Method returns true if any RubricLinks with the same work context id exist, otherwise false.
   * </p>
   * @param workContextId The work context id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if any RubricLinks with the same work context id exists,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking if RubricLinks exist with the same workContextId.
   */
  public boolean hasRubricLinksByWorkContextId(Id workContextId,
      Connection con) throws PersistenceException
    {
    return getRubricLinkCountByWorkContextId(workContextId, con) > 0;
    }

  
  /**
   * <p>
   * Method returns the count of RubricLinks that are based on the specified
   * work context id.
   * </p>
   * @param workContextId The work context id.
   * @param con         <code>Connection</code> to persistence store.
   * @return int The count of RubricLinks based on the workContextId.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricLink usages based on the specified workContextId.
   */
  public int getRubricLinkCountByWorkContextId(Id workContextId, Connection con)
  throws PersistenceException
  {
    RubricLinkCountQuery query = new RubricLinkCountQuery();
    query.setWorkContextId(workContextId);
    return getRubricLinkCount(query, con);
  }

  
  /**
   * <p>
   * Method returns true if any RubricLinks with the same rubric id exist, otherwise false.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if any RubricLinks with the same rubric id exists,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking if RubricLinks exist with the  
   * rubric id.
   */
  public boolean hasRubricLinksByRubricId(Id rubricId, Connection con)
  throws PersistenceException
  {
    return getRubricLinkCountByRubricId(rubricId, con) > 0;
  }
  

  /**
   * <p>
   * Method returns the count of RubricLinks that are based on the specified
   * rubric id.
   * </p>
   * <p>
   * A Rubric can have 0 or more RubricLinks.  The count of these 
   * RubciLinks based on the rubricId is returned.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return int The count of RubricLinks based on the rubric id.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricLink usages based on the specified rubricId.
   */
  public int getRubricLinkCountByRubricId(Id rubricId, Connection con)
  throws PersistenceException
  {
    RubricLinkCountQuery query = new RubricLinkCountQuery();
    query.setRubricId(rubricId);
    return getRubricLinkCount(query, con);
  }

  
  /**
   * <p>
   * Method returns the count of RubricLinks that match the specified query.
   * </p>
   * @param rubricLinkCountQuery The count query.
   * @param con         <code>Connection</code> to persistence store.
   * @return int The count of RubricLinks matching the query, or 0 if none
   * were found.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricLink usages.
   */
  private int getRubricLinkCount(RubricLinkCountQuery rubricLinkCountQuery,
                                 Connection con) throws PersistenceException
  {
    int linkCount = 0;
    try
    {
      Integer count = RubricLinkDbLoader.Default.getInstance().
        loadByRubricLinkCount(rubricLinkCountQuery, con);
      // A null count or a KeyNotFoundException is treated as zero, so "no rows" and "no result"
      // both mean unused.
      if (count != null)
      {
        linkCount = count.intValue();
      }
    }
    catch (KeyNotFoundException knfe)
    {
      linkCount = 0;
    }
    return linkCount;
  }

  
  /**
   * <p>
   * Method returns true if any RubricAssociations with the same work context 
   * id exist, otherwise false.
   * </p>
   * @param workContextId The work context id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if any RubricAssociations with the same 
   * work context id exists, otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking if 
   * RubricAssociations exist with the same workContextId.
   */
  public boolean hasRubricAssociationsByWorkContextId(Id workContextId, 
      Connection con) throws PersistenceException
   {

    return getRubricAssociationCountByWorkContextId(workContextId, con) > 0;
   }

  
  /**
   * <p>
   * Method returns the count of RubricAssociations that are based on the specified
   * work context id.
   * </p>
   * @param workContextId The work context id.
   * @param con         <code>Connection</code> to persistence store.
   * @return int The count of RubricAssociations based on the workContextId.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricAssociation usages based on the specified workContextId.
   */
  public int getRubricAssociationCountByWorkContextId(Id workContextId,
      Connection con) throws PersistenceException
  {
    RubricAssociationCountQuery query = new RubricAssociationCountQuery();
    query.setWorkContextId(workContextId);
    return getRubricAssociationCount(query, con);
  }

  
  /**
   * <p>
   * Method returns true if any RubricAssociations with the same rubric id exist, otherwise false.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return boolean <code>true<code> if any RubricAssociations with the same rubric id exists,
   *         otherwise <code>false</code>.
   * @throws PersistenceException If an error occurs checking if RubricAssociations exist with the  
   * rubric id.
   */
  public boolean hasRubricAssociationsByRubricId(Id rubricId, Connection con)
  throws PersistenceException
  {
    return getRubricAssociationCountByRubricId(rubricId, con) > 0;
  }
  

  /**
   * <p>
   * Method returns the count of RubricAssociations that are based on the specified
   * rubric id.
   * </p>
   * <p>
   * A Rubric can have 0 or more RubricAssociations.  The count of these 
   * RubricAssociations based on the rubricId is returned.
   * </p>
   * @param rubricId The rubric id.
   * @param con         <code>Connection</code> to persistence store.
   * @return int The count of RubricAssociations based on the rubric id.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricAssociation usages based on the specified rubricId.
   */
  public int getRubricAssociationCountByRubricId(Id rubricId, Connection con)
  throws PersistenceException
  {
    RubricAssociationCountQuery query = new RubricAssociationCountQuery();
    query.setRubricId(rubricId);
    return getRubricAssociationCount(query, con);
  }
  
  
  /**
   * <p>
   * Method returns the count of RubricAssociations that match the specified
   * query.
   * </p>
   * @return int The count of RubricAssociations matching the query, or 0 if
   * none were found.
   * @throws PersistenceException If an error occurs selecting the count of the
   * RubricAssociation usages.
   */
  private int getRubricAssociationCount(
    RubricAssociationCountQuery rubricAssocCountQuery, Connection con)
    throws PersistenceException
  {
    int associationCount = 0;
    try
    {

      Integer count = RubricAssociationDbLoader.Default.getInstance().
        loadByRubricAssociationCount(rubricAssocCountQuery, con);

      // A null count or a missing key is treated the same as a count of zero.
      if (count != null)
      {
        associationCount = count.intValue();
      }
    }
    catch (KeyNotFoundException knfe)
    {
      associationCount = 0;
    }
    return associationCount;
  }

  
  /**
   * Method to update rubric association or rubric link's rubric visible on the
   * specified baseAssociationId and visible flag.
   *
   * @param baseAssociationId The base association id.
   * @param visible indicate flag.
   * @throws KeyNotFoundException Thrown if no data found in the database.
   * @throws PersistenceException Thrown if failed to update rubric association
   * or rubric link.
   */
  public void updateRubricVisibleByBaseRubricAssociationId(
      Id baseAssociationId, boolean visible)
    throws KeyNotFoundException, PersistenceException
  {
    updateRubricVisibleByBaseRubricAssociationId(baseAssociationId, visible,
        null);
  }


  /**
   * Method to update rubric association or rubric link's rubric visible on the
   * specified baseAssociationId, visible flag, and connection.
   *
   * @param baseAssociationId The base association id.
   * @param visible indicate flag.
   * @param con <code>Connection</code> to persistence store.
   * @throws KeyNotFoundException Thrown if no data found in the database.
   * @throws PersistenceException Thrown if failed to update rubric association
   * or rubric link.
   */
  public void updateRubricVisibleByBaseRubricAssociationId(
      Id baseAssociationId, boolean visible, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The entity type is resolved without the supplied connection, so this lookup may not see rows
    // written in the caller's uncommitted transaction.
    EntityType entityType = getEntityTypeByBaseRubricAssociationId(baseAssociationId);
    // The call assumes entityType is non-null. A type matching neither branch does nothing and
    // raises no error.
    if (entityType.equals(EntityType.ASSOCIATION_ENTITY))
    {
      RubricAssociationDbPersister.Default.getInstance().updateRubricVisible(
          baseAssociationId, visible, con);
    }
    else if (entityType.equals(EntityType.EVALUATION_ENTITY))
    {
      RubricLinkDbPersister.Default.getInstance().updateRubricVisible(
          baseAssociationId, visible, con);
    }
  }
}
