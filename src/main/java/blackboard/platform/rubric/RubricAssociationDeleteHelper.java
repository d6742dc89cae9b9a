package blackboard.platform.rubric;

import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.RubricAssociation;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.rubric.AssociationEntityDbLoader;
import blackboard.persist.rubric.AssociationEntityDbPersister;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricAssociationDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * <p>
 * Provides a set of helper methods to execute queries created to cascade delete rubric associations and
 * association entities
 * </p>
 *
 */
public class RubricAssociationDeleteHelper
{
  //Instance of the persistence manager 
  private BbPersistenceManager _bbPm = null;
  
  //A reference to rubric association pesister used by methods in the class
  private RubricAssociationDbPersister _rubricAssociationPersister = null;

  private RubricLinkDbPersister _rubricLinkPersister = null;
  
  /**
   * Creates a new instance of RubricAssociationDeleteHelper
   */
  protected RubricAssociationDeleteHelper()
  {
    // The persistence manager runs the custom modification queries on the caller's connection, so
    // they join the surrounding transaction.
    _bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }
  
  /**
   * ** For internal use of the persistent framework only ***
   * Deletes a rubric association entity based on a given rubric association entity id.
   * If an id is specified for an entity that does not exist, nothing in the persistent store will be affected.
   * <br /> 
   * <i>This method must be called within the context of a transaction.</i>
   * 
   * @param associationEntityId The association entity id of the entity to be removed.
   * @param connection The connection through which the operation is going to be performed
   * @throws blackboard.persist.PersistenceException If any error occurs trying to access the persistent store.
   */
  protected void deleteAssociationEntityById(Id associationEntityId, Connection connection)
      throws PersistenceException
  {
    try
    {
      // Associations go first: sub-association references to them are cleared and the rows deleted
      // before the owning association entity row is removed. Reversing the order would delete the
      // parent while rows still point to it.
      deleteRubricAssociationByAssocEntityId(associationEntityId, connection);
      deleteAssocEntityById(associationEntityId, connection);
    }
    catch(KeyNotFoundException knfe){}
  }
  
  /**
   * Clears the sub-assoc ids referring to the associations of an association entity and deletes those associations
   * 
   * @param associationEntityId The id of the association entity whose associations need to be deleted
   * @param connection The connection through which the delete operation is going to be performed
   */
  protected void deleteRubricAssociationByAssocEntityId(Id associationEntityId, Connection connection)
      throws PersistenceException
  {
    try
    {
      //update sub-assoc id of an association by its association entity id
      updateSubAssocIdByEntityId(associationEntityId, connection);
      //delete the rubric association row
      getRubricAssociationPersister().deleteByAssociationEntityId(associationEntityId, connection);
    }
    catch(KeyNotFoundException knfe){}
  }
  
  /**
   * Updates sub_rubric_assoc_pk1 field of the rubric_association and rubric_link tables to null
   * 
   * @param parameterId
   *        association entity id or entity object id whose associations are referred to
   * @param connection
   *        the database connection
   * @throws PersistenceException
   *         if a persistence error occurs
   */
  private void updateSubAssocIdByEntityId(Id parameterId, Connection connection) throws PersistenceException
  {
    // Only entity types whose type reports getCanBeSubAssoc run the two null-out updates; for
    // every other type, and for a null or unset id, this method does nothing.
    if(checkCanBeSubAssocByEntityId(parameterId))
    {
      // Update rubric association
      try
      {
        //retrieve the query type for the entity id and make sure that the entityId is valid
        RubricAssociationUpdateQuery.QueryType assocQueryType = getRubricAssocUpdateQueryType(parameterId);
          
        if(assocQueryType == null)
        {
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }
        RubricAssociationUpdateQuery query = new RubricAssociationUpdateQuery(assocQueryType, parameterId);
        _bbPm.runDbQuery(query, connection);
      }
      catch(PersistenceException pe)
      {
        // A nested KeyNotFoundException means there was nothing to update and is treated as
        // success; any other persistence error aborts the surrounding transaction.
        if(pe.getNestedException() != null && pe.getNestedException() instanceof KeyNotFoundException)
        {
          // Continue
        }
        else
        {
          throw pe;
        }
      }
      
      // Update rubric link
      try
      {
        // The rubric_link update runs even when the rubric_association update found nothing,
        // because links may refer to the same sub-associations independently.
        RubricLinkUpdateQuery.QueryType linkQueryType = getRubricLinkUpdateQueryType(parameterId);
        if(linkQueryType == null)
        {
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }
        RubricLinkUpdateQuery query = new RubricLinkUpdateQuery(linkQueryType, parameterId);
        _bbPm.runDbQuery(query, connection);
      }
      catch(PersistenceException pe)
      {
        if(pe.getNestedException() != null && pe.getNestedException() instanceof KeyNotFoundException)
        {
          // Continue
        }
        else
        {
          throw pe;
        }
      }
    }
  }

   /**
   * Checks to see if an entity's association can be used as subassociation or not
   * 
   * @param entityId
   *        AssociationEntity Id or AssociationEntity ObjectId
   * @return boolean indicating whether can be or not
   * @throws PersistenceException
   *         if a persistence error occurs
   */
  private boolean checkCanBeSubAssocByEntityId(Id entityId) throws PersistenceException
  {
    boolean canBeSubAssoc = false;
    try
    {
      if(entityId != null && entityId.isSet())
      {
        Id entityObjectId = entityId;
        // An association entity id is resolved to the entity object id it wraps, so the type check
        // below sees the object's own data type. If the load returns null, the association entity
        // id itself is checked and fromDataType will not match it.
        if(entityId.getDataType().equals(AssociationEntity.DATA_TYPE))
        {
          AssociationEntity entity = AssociationEntityDbLoader.Default.getInstance().loadById(entityId);
          if(entity != null)
          {
            entityObjectId = entity.getEntityId();
          }
        }
        
        // A data type with no matching AssociationEntity.Type is a caller error and surfaces as an
        // unchecked exception, not as a persistence failure.
        AssociationEntity.Type type = AssociationEntity.Type.fromDataType(entityObjectId.getDataType());
        
        if(type == null)
        {
          throw new IllegalArgumentException("Data type of the parameter id is not supported ");
        }
        
        canBeSubAssoc = type.getCanBeSubAssoc();
      }
    }
    catch(KeyNotFoundException knfe)
    {
      canBeSubAssoc = false;
    }
    
    return canBeSubAssoc;
  }
  
  /**
   * Deletes rubric association by Entity Object ID
   * 
   * @param entityObjectId
   *        the id of the entity whose associations
   *        are to be deleted
   * @param connection
   *        the database connection
   * @throws PersistenceException
   *         is thrown in case of any error when deleting the associations.
   */
  private void deleteRubricAssocByEntityObjectId(Id entityObjectId, Connection connection) throws PersistenceException
  {
    try
    {
      RubricAssociationDeleteQuery.QueryType type = getDeleteQueryType(entityObjectId);
      if(type == null)
      {
        throw new IllegalArgumentException("Data type of the input entity object id is not supported ");
      }
      RubricAssociationDeleteQuery query = new RubricAssociationDeleteQuery(type, entityObjectId);
      _bbPm.runDbQuery(query, connection);
    }
    catch(PersistenceException pe)
    {
      if(pe.getNestedException() != null && pe.getNestedException() instanceof KeyNotFoundException)
      {
        //Continue
      }
      else
      {
        throw pe;
      }
    }
  }
  
  /**
   * Updates rubric association and rubric link by subAssocId
   * Note: passing null as new value means setting the field to null
   * @param subAssociationId
   *        subAssocId to be updated
   * @param newValue the new value to be set
   * @param connection
   *        the database connection
   * @throws PersistenceException
   *         is thrown in case of any error when updating the sub-assoc ids.
   */
  private void updateSubAssocIdBySubAssocId(Id subAssociationId, Id newValue,Connection connection)
      throws PersistenceException
  {
   
    //update rubric association
    try
    {
      //update sub-assoc id of the associations referring to the given sub-assoc id
      getRubricAssociationPersister().updateSubAssocId(subAssociationId,newValue,connection);
    
    }
    catch(KeyNotFoundException knfe){}
    
    //update rubric link 
    try
    {
      //update sub-assoc id of the links referring to the given sub-assoc id
      getRubricLinkPersister().updateSubAssocId(subAssociationId,newValue,connection);
    
    }
    catch(KeyNotFoundException knfe){}
  }
  
  /**
   * Returns the instance of RubricAssociationDbPersister to be used for persistence operations
   * 
   * @return RubricAssociationDbPersister
   * @throws PersistenceException
   *         if the persister cannot be obtained
   */
  private RubricAssociationDbPersister getRubricAssociationPersister() throws PersistenceException
  {
    // The persister is fetched lazily on first use and then cached for the life of this helper.
    if(_rubricAssociationPersister == null)
    {
      _rubricAssociationPersister = RubricAssociationDbPersister.Default.getInstance();
    }
    
    return _rubricAssociationPersister;
  }
  
  /**
   * Returns the instance of RubricLinkDbPersister to be user for persistence operations
   * 
   * @return RubricLinkDbPersister
   * @throws PersistenceException
   *         if the persister cannot be obtained
   */
  private RubricLinkDbPersister getRubricLinkPersister() throws PersistenceException
  {
    if(_rubricLinkPersister == null)
    {
      _rubricLinkPersister = RubricLinkDbPersister.Default.getInstance();
    }
    
    return _rubricLinkPersister;
  }
  
  /**
   *** For internal use of the persistent framework only ***
   * 
   * Deletes a single AssociationEntity row via its ID.
   * 
   * @param associationEntityId
   *          id of the AssociationEntity row to be deleted
   * @param connection
   *          connection on which to perform this operation
   * @throws blackboard.persist.KeyNotFoundException
   *           if the input id value does not map to any persisted record
   * @throws blackboard.persist.PersistenceException
   *           if a persistence error occurs
   */
  private void deleteAssocEntityById(Id associationEntityId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    AssociationEntityDbPersister.Default.getInstance().deleteById(associationEntityId, connection);
  }
  
  /**
   *** For internal use of the persistent framework only ***
   * 
   * Deletes a single rubric association row via its ID.
   * 
   * @param associationId
   *          id of the RubricAssociation row to be deleted
   * @param connection
   *          connection on which to perform this operation
   * @throws blackboard.persist.PersistenceException
   *           if a persistence error occurs
   */
  protected void deleteRubricAssociationById(Id associationId, Connection connection)
      throws PersistenceException
  {
    try
    {
      // A null or unset id is ignored and nothing is touched.
      if(associationId != null && associationId.isSet())
      {
        //update the subAssocId with a null value 
        updateSubAssocIdBySubAssocId(associationId,null,connection);
        
        //delete the association
        getRubricAssociationPersister().deleteById(associationId, connection);
      }
    }
    catch(KeyNotFoundException knfe){}
  }
  
  /**
   *** For internal use of the persistent framework only ***
   * Deletes an association entity and its association 
   * for a given entityObjectId
   * 
   * @param entityObjectId
   *        id of the entity that will be deleted
   * @param connection
   *        connection on which to perform this operation
   * @throws blackboard.persist.PersistenceException In any exceptional case
   */
  protected void deleteAssociationEntityByEntityObjectId(Id entityObjectId, Connection connection)
      throws PersistenceException
  {
    try
    {
      //delete associations
      deleteRubricAssociationByEntityObjectId(entityObjectId, connection);
      
      //delete the association entity
      deleteAssocEntityByEntityObjectId(entityObjectId, connection);
    }
    catch(KeyNotFoundException knfe){}
  }

  /**
   *** For internal use of the persistent framework only ***
   * Deletes an associations for a given list of rubric id
   * and one entityObjectId
   * 
   * @param rubricIdList
   *        List of Rubric id's
   * @param entityObjectId
   *        id of the entity whose associations will be deleted
   * @param con
   *        connection on which to perform this operation
   * @throws blackboard.persist.PersistenceException In any exceptional case
   */
  protected void deleteRubricAssociationByRubricIdListAndEntityObjectId(List<Id> rubricIdList, Id entityObjectId,Connection con)
      throws PersistenceException
  {
    try
    {
      //find out proper association entity given the entity object id
      AssociationEntityDbLoader loader = AssociationEntityDbLoader.Default.getInstance();
      // When no association entity exists for the object, the whole rubric list is skipped without
      // error.
      AssociationEntity entity = loader.loadByEntityObjectId(entityObjectId, con);

      if(entity != null)
      {
        Id associationEntityId = entity.getId();
        RubricAssociationDbLoader rubricAssociationDbLoader = RubricAssociationDbLoader.Default.getInstance();

        //for every rubricId given
        for(Id rubricId : rubricIdList)
        {
          //let's load the rubric association
          try
          {
            List<RubricAssociation> associationList = rubricAssociationDbLoader.loadAllByRubricIdAndAssociationEntityId(rubricId,associationEntityId,con);
            //do we have any association?
            if(associationList != null && associationList.size() > 0)
            {
              for(RubricAssociation association : associationList)
              {
                //delete the association
                deleteRubricAssociationById(association.getId(), con);
              }
            }
          }
          catch(KeyNotFoundException knfe){}
        }
      }
    }
    catch(KeyNotFoundException knfe){}
  }
  
  /**
   *** For internal use of the persistent framework only ***
   * 
   * Deletes the AssociationEntity row of a given entity object id.
   * 
   * @param entityObjectId
   *          entity Object id of AssociationEntity to be deleted
   * @param connection
   *          connection on which to perform this operation
   * @throws blackboard.persist.KeyNotFoundException
   *           if the input id value does not map to any persisted record
   * @throws blackboard.persist.PersistenceException
   *           if a persistence error occurs
   */
  private void deleteAssocEntityByEntityObjectId(Id entityObjectId, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    AssociationEntityDbPersister.Default.getInstance().deleteByEntityObjectId(entityObjectId, connection);
  }
  
  /**
   *** For internal use of the persistent framework only ***
   * 
   * Deletes associations for the given entity object Id
   * 
   * @param entityObjectId
   *          entity Object Id
   * @param connection
   *          connection on which to perform this operation
   * @throws blackboard.persist.KeyNotFoundException
   *           if the input id value does not map to any persisted record
   * @throws blackboard.persist.PersistenceException
   *           if a persistence error occurs
   */
  protected void deleteRubricAssociationByEntityObjectId(Id entityObjectId, Connection connection)
      throws PersistenceException
  {
    //update sub-assoc by entityObjectId
    updateSubAssocIdByEntityId(entityObjectId, connection);
    
    //delete association
    deleteRubricAssocByEntityObjectId(entityObjectId, connection);
  }
  
  /**
   * Returns a rubric modification query type for multiple rubric association delete
   * 
   * @param entityObjectId
   *        the entity object Id based on which a query type is returned
   * @return QueryType
   */
  private RubricAssociationDeleteQuery.QueryType getDeleteQueryType(Id entityObjectId)
  {
    // Returns null for any data type not listed in the enum, including the association entity type
    // itself; the caller turns that into an IllegalArgumentException.
    return RubricAssociationDeleteQuery.QueryType.fromDataType(entityObjectId.getDataType());
  }
  
  /**
   * Returns the rubric modification type for updating associations sub-assoc ids
   * 
   * @param parameterId
   *        id whose data type will be used to return the query type
   * @return a RubricAssociationUpdateQuery.QueryType that can be used to perfrom an
   * update on associations sub assoc id. 
   */
  private RubricAssociationUpdateQuery.QueryType getRubricAssocUpdateQueryType(Id parameterId)
  {
    return RubricAssociationUpdateQuery.QueryType.fromDataType(parameterId.getDataType());
  }
  
  /**
   * Returns the rubric modification type for updating links sub-assoc ids
   * 
   * @param parameterId
   *        id whose data type will be used to return the query type
   * @return a RubricLinkUpdateQuery.QueryType that can be used to perfrom an
   * update on links sub assoc id. 
   */
  private RubricLinkUpdateQuery.QueryType getRubricLinkUpdateQueryType(Id parameterId)
  {
    return RubricLinkUpdateQuery.QueryType.fromDataType(parameterId.getDataType());
  }
  
  /**
   * Bulk deletes of rubric_association rows, found through association_entity by the column that
   * matches the entity object's data type. Each query takes one id parameter.
   */
  private static class RubricAssociationDeleteQuery extends BaseRubricModificationQuery
  {
    private static final String SQL_DELETE_BY_SOG_ID = 
                                    "DELETE FROM rubric_association "
                                  + " WHERE association_entity_pk1 IN "
                                  + " (SELECT pk1 FROM association_entity WHERE clp_sog_pk1 = ?)";
    
    private static final String SQL_DELETE_BY_SOG_ACTIVITY_ID = 
                                    "DELETE FROM rubric_association "
                                  + " WHERE association_entity_pk1 IN "
                                  + " (SELECT pk1 FROM association_entity WHERE clp_sog_activity_pk1 = ?)";

    private static final String SQL_DELETE_BY_EPT_ID = 
                                  "DELETE FROM rubric_association "
                                + " WHERE association_entity_pk1 IN "
                                + " (SELECT pk1 FROM association_entity WHERE prtfl_tmplt_pk1 = ?)";

    private static final String SQL_DELETE_BY_EAT_ID = 
      "DELETE FROM rubric_association "
    + " WHERE association_entity_pk1 IN "
    + " (SELECT pk1 FROM association_entity WHERE evdnc_tmplt_pk1 = ?)";

    /**
     * These codes line up by position with the enum constants below: S, A, P and E.
     */
    @EnumValueMapping(values = { "S", "A", "P" , "E" })
    private static enum QueryType
    {
      DELETE_BY_SOG_ID                (SQL_DELETE_BY_SOG_ID,                  ParameterDataType.ID,  AssociationEntity.Type.SOG.getDataType()),
      DELETE_BY_SOG_ACTIVITY_ID       (SQL_DELETE_BY_SOG_ACTIVITY_ID,         ParameterDataType.ID,  AssociationEntity.Type.SOG_ACTIVITY.getDataType()),
      DELETE_BY_EPT_ID                (SQL_DELETE_BY_EPT_ID,                  ParameterDataType.ID,  AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()),
      DELETE_BY_EAT_ID                (SQL_DELETE_BY_EAT_ID,                  ParameterDataType.ID,  AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType());

      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;
      QueryType(String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }
      
      public String getSqlString() { return _sqlString; }
      public ParameterDataType getParameterDataType() { return _parameterDataType; }
      public DataType getEntityObjectDataType(){ return _entityObjectDataType; }
      // This is a linear scan returning the first constant whose data type equals the argument, so
      // each data type must appear only once in the enum.
      public static QueryType fromDataType(DataType dataType)
      {
        for(QueryType type : QueryType.values())
        {
          if(type.getEntityObjectDataType().equals(dataType))
          {
            return type;
          }
        }
        return null;
      }
    }
    
    public RubricAssociationDeleteQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }
  
  /**
   * Returns a database transaction that deletes an association entity and its rubric associations by association entity id
   * 
   * @param assocEntityId id of the association entity that will be used to cascade delete its rubric associations
   * @return A database transaction that can be executed to delete an association entity and its rubric associations
   * based on a given assoc entity id
   */
  public DatabaseTransaction getDeleteAssociationEntityByIdTxn(Id assocEntityId)
  {
    return new DeleteAssociationEntityByIdTxn(assocEntityId);
  }
  
  
  /**
   * Returns a database transaction that deletes an association 
   * and its entity along with their children.
   * 
   * @param entityObjectId
   *        the id of the entity whose associations
   *        are to be deleted
   * @return A database transaction that can be executed to delete an association entity and its rubric
   * associations based on a given entity object id
   */
  public DatabaseTransaction getDeleteAssociationEntityByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteAssociationEntityByEntityObjectIdTxn(entityObjectId);
  }
  
  /**
   * Returns a database transaction that deletes rubric association by a given rubric association id
   * 
   * @param associationId
   *        the association id that will be used for deleting the association
   * @return A database transaction that can be executed to delete a rubric association based on a
   * given association id
   */
  public DatabaseTransaction getDeleteRubricAssociationByIdTxn(Id associationId)
  {
    return new DeleteRubricAssociationByIdTxn(associationId);
  }
  
  /**
   * Returns a database transaction that deletes rubric association by a given entity object id
   * 
   * @param entityObjectId id of the entity object that will be used to delete its rubric associations
   * @return A database transaction that can be executed to delete rubric associations based on a
   * given entity object id
   */
  public DatabaseTransaction getDeleteRubricAssociationByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteRubricAssociationByEntityObjectIdTxn(entityObjectId);
  }
  
  /**
   * Returns a database transaction that deletes rubric associations by an assoc entity id
   * 
   * @param assocEntityId id of the association entity that will be used to cascade delete its rubric associations
   * @return A database transaction that can be executed to delete rubric associations based on a
   * given assoc entity id
   */
  public DatabaseTransaction getDeleteRubricAssociationByAssocEntityIdTxn(Id assocEntityId)
  {
    return new DeleteRubricAssociationByAssocEntityIdTxn(assocEntityId);
  }
  
  /**
   * Deleting AssociationEntity by Id Transaction.
   *
   */
  private class DeleteAssociationEntityByIdTxn extends DatabaseTransaction 
  {
    private final Id _assocEntityId;
    
    public DeleteAssociationEntityByIdTxn(Id assocEntityId)
    {
      super("delete.association.entity.by.id");
      _assocEntityId = assocEntityId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteAssociationEntityById(_assocEntityId,con);
      
    }
    
  }
  
  /**
   * Deleting AssociationEntity by EntityObjectId Transaction.
   */
  private class DeleteAssociationEntityByEntityObjectIdTxn extends DatabaseTransaction 
  {
    private final Id _entityObjectId;
    
    public DeleteAssociationEntityByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.association.entity.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteAssociationEntityByEntityObjectId(_entityObjectId,con);
    }
    
  }
  
  /**
   * Deleting RubricAssociation by Id Transaction.
   *
   */
  private class DeleteRubricAssociationByIdTxn extends DatabaseTransaction 
  {
    private final Id _rubricAssociationId;
    
    public DeleteRubricAssociationByIdTxn(Id associationId)
    {
      super("delete.association.by.id");
      _rubricAssociationId = associationId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationById(_rubricAssociationId,con);
    }
    
  }
  
  /**
   * Deleting RubricAssociation by EntityObjectId Transaction.
   *
   */
  private class DeleteRubricAssociationByEntityObjectIdTxn extends DatabaseTransaction 
  {
    private final Id _entityObjectId;
    
    public DeleteRubricAssociationByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.associations.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByEntityObjectId(_entityObjectId,con);
    }
    
  }
  
  /**
   * Deleting RubricAssociation by AssociationEntity Id Transaction.
   */
  private class DeleteRubricAssociationByAssocEntityIdTxn extends DatabaseTransaction 
  {
    private final Id _assocEntityId;
    
    public DeleteRubricAssociationByAssocEntityIdTxn(Id assocEntityId)
    {
      super("delete.associations.by.associatioin.entity.id");
      _assocEntityId = assocEntityId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByAssocEntityId(_assocEntityId,con);
    }
    
  }
  
  /**
   * Delete Rubric Association By RubricIdList and EntityObjectId Transaction.
   */
  private class DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn extends DatabaseTransaction 
  {
    private final List<Id> _rubricIdList;
    private final Id _entityObjectId;
    
    
    /**
     * Constructor
     * @param rubricIdList the list of rubric ids
     * @param entityObjectId the id of the entity object for which the delete is being performed
     */
    public DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(List<Id> rubricIdList,Id entityObjectId)
    {
      super("delete.associations.by.rubricIdList.and.entityObjectId");
      _rubricIdList = rubricIdList;
      _entityObjectId = entityObjectId;
    }

    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricAssociationByRubricIdListAndEntityObjectId(_rubricIdList,_entityObjectId,con);
    }
    
  }
  
  /**
   * Returns a database transaction that deletes the rubric associations given a list of rubric
   * ids and an entity object id
   * @param rubricIdList The list of rubric id that will be used to delete rubric associations
   * @param entityObjectId The id of the entity object whose associations will be deleted
   * @return DatabaseTransaction
   */
  public DatabaseTransaction getDeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(List<Id> rubricIdList,Id entityObjectId)
  {
    return new DeleteRubricAssociationByRubricIdListAndEntityObjectIdTxn(rubricIdList,entityObjectId);
  }
  
  /**
   * Updates sub_rubric_assoc_pk1 of rubric_association table to null
   *
   */
  private static class RubricAssociationUpdateQuery extends BaseRubricModificationQuery
  {
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ID =
        "UPDATE rubric_association "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.clp_sog_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID =
        "UPDATE rubric_association "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.clp_sog_activity_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EPT_ID =
        "UPDATE rubric_association "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.prtfl_tmplt_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EAT_ID =
      "UPDATE rubric_association "
    + " SET sub_rubric_assoc_pk1 = null "
    + " WHERE sub_rubric_assoc_pk1 IN "
    + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
    + " WHERE r.association_entity_pk1 = a.pk1 "
    + " AND a.evdnc_tmplt_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID =
      "UPDATE rubric_association "
    + " SET sub_rubric_assoc_pk1 = null "
    + " WHERE sub_rubric_assoc_pk1 IN "
    + " (SELECT pk1 FROM rubric_association "
    + " WHERE association_entity_pk1 = ?)";
    
    /**
     * The fifth code, T, maps to the constant keyed by the association entity data type. That
     * constant lets updateSubAssocIdByEntityId take either kind of id.
     */
    @EnumValueMapping(values = { "S", "A", "P" , "E","T" })
    private static enum QueryType
    {
      UPDATE_SUB_ASSOC_BY_SOG_ID                  (SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ID,             ParameterDataType.ID,  AssociationEntity.Type.SOG.getDataType()),
      UPDATE_SUB_ASSOC_BY_SOG_ACTIVITY_ID         (SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID,    ParameterDataType.ID,  AssociationEntity.Type.SOG_ACTIVITY.getDataType()),
      UPDATE_SUB_ASSOC_BY_EPT_ID                  (SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EPT_ID,             ParameterDataType.ID,  AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_EAT_ID                  (SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_EAT_ID,             ParameterDataType.ID,  AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_ASSOC_ENTITY_ID         (SQL_UPDATE_RUBRIC_ASSOCIATION_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID,    ParameterDataType.ID,  AssociationEntity.DATA_TYPE);

      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;
      QueryType(String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }
      
      public String getSqlString() { return _sqlString; }
      public ParameterDataType getParameterDataType() { return _parameterDataType; }
      public DataType getEntityObjectDataType(){ return _entityObjectDataType; }
      public static QueryType fromDataType(DataType dataType)
      {
        for(QueryType type : QueryType.values())
        {
          if(type.getEntityObjectDataType().equals(dataType))
          {
            return type;
          }
        }
        return null;
      }
    }
    
    public RubricAssociationUpdateQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }
 
  /**
   * Updates sub_rubric_assoc_pk1 of rubric_link table to null
   *
   */
  private static class RubricLinkUpdateQuery extends BaseRubricModificationQuery
  {
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID =
        "UPDATE rubric_link "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.clp_sog_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID =
        "UPDATE rubric_link "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.clp_sog_activity_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EPT_ID =
        "UPDATE rubric_link "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.prtfl_tmplt_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EAT_ID =
        "UPDATE rubric_link "
      + " SET sub_rubric_assoc_pk1 = null "
      + " WHERE sub_rubric_assoc_pk1 IN "
      + " (SELECT r.pk1 FROM rubric_association r, association_entity a "
      + " WHERE r.association_entity_pk1 = a.pk1 "
      + " AND a.evdnc_tmplt_pk1 = ?)";
    
    private static final String SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID =
      "UPDATE rubric_link "
    + " SET sub_rubric_assoc_pk1 = null "
    + " WHERE sub_rubric_assoc_pk1 IN "
    + " (SELECT pk1 FROM rubric_association "
    + " WHERE association_entity_pk1 = ?)";
    
    @EnumValueMapping(values = { "S", "A", "P" , "E","T" })
    private static enum QueryType
    {
      UPDATE_SUB_ASSOC_BY_SOG_ID                  (SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ID,             ParameterDataType.ID,  AssociationEntity.Type.SOG.getDataType()),
      UPDATE_SUB_ASSOC_BY_SOG_ACTIVITY_ID         (SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_SOG_ACTIVITY_ID,    ParameterDataType.ID,  AssociationEntity.Type.SOG_ACTIVITY.getDataType()),
      UPDATE_SUB_ASSOC_BY_EPT_ID                  (SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EPT_ID,             ParameterDataType.ID,  AssociationEntity.Type.EPORTFOLIO_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_EAT_ID                  (SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_EAT_ID,             ParameterDataType.ID,  AssociationEntity.Type.EVIDENCE_AREA_TEMPLATE.getDataType()),
      UPDATE_SUB_ASSOC_BY_ASSOC_ENTITY_ID         (SQL_UPDATE_RUBRIC_LINK_SUB_ASSOC_ID_BY_ASSOC_ENTITY_ID,    ParameterDataType.ID,  AssociationEntity.DATA_TYPE);

      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;
      QueryType(String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }
      
      public String getSqlString() { return _sqlString; }
      public ParameterDataType getParameterDataType() { return _parameterDataType; }
      public DataType getEntityObjectDataType(){ return _entityObjectDataType; }
      public static QueryType fromDataType(DataType dataType)
      {
        for(QueryType type : QueryType.values())
        {
          if(type.getEntityObjectDataType().equals(dataType))
          {
            return type;
          }
        }
        return null;
      }
    }
    
    public RubricLinkUpdateQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }
}
