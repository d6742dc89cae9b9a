/*
 * Deletes rubric links, evaluation entities and rubric evaluations, wrapping each operation in a
 * DatabaseTransaction subclass that a caller gets from a public get...Txn factory and runs with a
 * connection. Each transaction's run method calls back into the helper's protected delete method
 * on that connection, so every step of one operation shares it. Evaluation-entity deletes remove
 * the rubric links pointing at the entities first, then the entity rows. Missing keys are ignored:
 * KeyNotFoundException is caught, and the SQL-based link delete swallows a PersistenceException
 * only when it wraps one.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.EvaluationEntity;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.rubric.BaseRubricModificationQuery;
import blackboard.persist.rubric.EvaluationEntityDbPersister;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.persist.rubric.RubricLinkDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * DB delete helper for {@link RubricEvaluation}, {@link RubricLink}, and
 * {@link EvaluationEntity} objects.
 */
public class RubricLinkDeleteHelper 
{   
  /**
   * Fetched once per helper from the persistence service; only the SQL delete of links by entity
   * object id uses it, while the other deletes go through the persisters' shared instances.
   */
  private BbPersistenceManager _bbPm = null;
    
  /**
   * Protected, so instances come from this package or subclasses; each new helper fetches the
   * persistence manager again.
   */
  protected RubricLinkDeleteHelper()
  {
    _bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }
  
  /**
   * Links go first because rubric_link rows refer to evaluation_entity through eval_entity_pk1, as
   * the SQL below shows. The inner link delete already swallows its own missing-key error, so this
   * catch only comes into play when the entity row itself is missing, after its links are gone.
   */
  protected void deleteEvaluationEntityById(Id evaluationEntityId, Connection connection) throws PersistenceException
  {
    try
    {
      deleteRubricLinkByEvalEntityId(evaluationEntityId, connection);
      deleteEvalEntityById(evaluationEntityId, connection);
    }
    catch(KeyNotFoundException knfe){}//ignore
  }
  
  protected void deleteRubricLinkByEvalEntityId(Id evaluationEntityId, Connection connection) throws PersistenceException
  {
    try
    {
      RubricLinkDbPersister.Default.getInstance().deleteByEvaluationEntityId(evaluationEntityId, connection);
    }
    catch(KeyNotFoundException knfe){}//ignore
  }
  
  /**
   * Private and lets KeyNotFoundException escape; both callers catch it.
   */
  private void deleteEvalEntityById(Id evaluationEntityId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    EvaluationEntityDbPersister.Default.getInstance().deleteById(evaluationEntityId, connection);
  }
  
  protected void deleteRubricLinkById(Id rubricLinkId,  Connection connection) throws PersistenceException
  {
    try
    {
      RubricLinkDbPersister.Default.getInstance().deleteById(rubricLinkId, connection);
    }
    catch(KeyNotFoundException knfe){}//ignore
  }
  
  
  /**
   * Same order as deleteEvaluationEntityById, keyed by the entity object: first the links reached
   * through that object's evaluation_entity rows, then those evaluation entities.
   */
  protected void deleteEvaluationEntityByEntityObjectId(Id entityObjectId, Connection connection) throws PersistenceException
  {
    try
    {
      deleteRubricLinkByEntityObjectId(entityObjectId, connection);
      deleteEvalEntityByEntityObjectId(entityObjectId, connection);
    }
    catch(KeyNotFoundException knfe){}//ignore
  }
  
  private void deleteEvalEntityByEntityObjectId(Id entityObjectId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    EvaluationEntityDbPersister.Default.getInstance().deleteByEntityObjectId(entityObjectId, connection);
  }
  
  
  /**
   * Picks the SQL from the entity object's data type. Example: an id whose data type equals that
   * of EvaluationEntity.Type.EPORTFOLIO runs DELETE_BY_EP_ID, removing links whose evaluation
   * entity has prtfl_pk1 equal to the id; an evidence-area id compares evdnc_pk1 instead. Any
   * other type yields null.
   */
  protected void deleteRubricLinkByEntityObjectId(Id entityObjectId, Connection connection) throws PersistenceException
  {
    RubricLinkDeleteQuery.QueryType type = getQueryType(entityObjectId);
    try
    {
      // Thrown inside the try, but as an unchecked exception it is not caught by the
      // PersistenceException handler and reaches the caller.
      if(type == null)
      {
        throw new IllegalArgumentException("Data type of the input, entity object id, is not supported ");
      }
      RubricLinkDeleteQuery query = new RubricLinkDeleteQuery(type, entityObjectId);
      _bbPm.runDbQuery(query, connection);
    }
    catch(PersistenceException pe)
    {
      //ignore, only if causing exception is a KeyNotFoundException
      if(pe.getNestedException() != null &&  pe.getNestedException() instanceof KeyNotFoundException)
      {
        return;
      }
      // Any other failure, including one with no nested exception, is rethrown unchanged.
      throw pe;
    }
  }
  
  
  protected void deleteRubricEvaluationById(Id rubricEvaluationId, Connection connection) throws PersistenceException
  {
    try
    {
      RubricEvaluationDbPersister.Default.getInstance().deleteById(rubricEvaluationId, connection);
    }
    catch(KeyNotFoundException knfe){}//ignore
  }
  
  
  /**
   * Returns null when the id's data type matches no QueryType; the caller turns that into
   * IllegalArgumentException.
   */
  private RubricLinkDeleteQuery.QueryType getQueryType(Id entityObjectId)
  {  
    return RubricLinkDeleteQuery.QueryType.fromDataType(entityObjectId.getDataType()); 
  }
  
  /**
   * Binds one of the two delete statements to a single id parameter through
   * BaseRubricModificationQuery; being private, only deleteRubricLinkByEntityObjectId builds it.
   */
  private static class RubricLinkDeleteQuery extends BaseRubricModificationQuery
  {
    /**
     * Both statements delete links through a subquery on evaluation_entity and differ only in the
     * column compared with the bound id.
     */
    private static final String SQL_DELETE_BY_EP_ID = "DELETE FROM rubric_link "
      + " WHERE eval_entity_pk1 IN "
      + " (SELECT pk1 FROM evaluation_entity WHERE prtfl_pk1 = ?)";
    
    private static final String SQL_DELETE_BY_EA_ID = "DELETE FROM rubric_link "
      + " WHERE eval_entity_pk1 IN "
      + " (SELECT pk1 FROM evaluation_entity WHERE evdnc_pk1 = ?)";
    
    @EnumValueMapping(values ={"P", "E"} )
    private static enum QueryType
    {
      // Each constant ties together an SQL string, its parameter type and the entity object data
      // type that selects it; if two constants shared a data type, fromDataType would always
      // return the earlier one.
      DELETE_BY_EP_ID(SQL_DELETE_BY_EP_ID, ParameterDataType.ID, EvaluationEntity.Type.EPORTFOLIO.getDataType()),
      
      DELETE_BY_EA_ID(SQL_DELETE_BY_EA_ID, ParameterDataType.ID, EvaluationEntity.Type.EVIDENCE_AREA.getDataType());
      
      
      String _sqlString;
      ParameterDataType _parameterDataType;
      DataType _entityObjectDataType;
      
      QueryType (String sqlString, ParameterDataType paramDataType, DataType dataType)
      {
        _sqlString = sqlString;
        _parameterDataType = paramDataType;
        _entityObjectDataType = dataType;
      }

      public String getSqlString()
      {
        return _sqlString;
      }

      public ParameterDataType getParameterDataType()
      {
        return _parameterDataType;
      }

      public DataType getEntityObjectDataType()
      {
        return _entityObjectDataType;
      }
      
      // Linear scan over values() in declaration order, returning the first match and null rather
      // than throwing when none matches.
      public static QueryType fromDataType(DataType dt)
      {
        for(QueryType qt: values())
        {
          if(qt.getEntityObjectDataType().equals(dt))
          {
            return qt;
          }
        }
        return null;
      }
      
    } 
    
    public RubricLinkDeleteQuery(QueryType queryType, Object parameter)
    {
      super(queryType.getSqlString(), queryType.getParameterDataType(), parameter);
    }
  }
  
  
  public DatabaseTransaction getDeleteRubricLinkByIdTxn(Id rubricLinkId)
  {
    return new DeleteRubricLinkByIdTxn(rubricLinkId);
  }
  
  /**
   * Non-static inner class: run calls the enclosing helper's method, so the transaction uses that
   * helper's persistence manager and passes con through unchanged. The other transaction classes
   * below follow the same shape.
   */
  private class DeleteRubricLinkByIdTxn extends DatabaseTransaction
  {
    private final Id _rubricLinkId;
    
    public DeleteRubricLinkByIdTxn(Id rubricLinkId)
    {
      // Each transaction class passes its own distinct name string to DatabaseTransaction.
      super("delete.link.by.id");
      _rubricLinkId = rubricLinkId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricLinkById(_rubricLinkId, con);
    }
  }
  
  
  public DatabaseTransaction getDeleteRubricLinkByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteRubricLinkByEntityObjectIdTxn(entityObjectId);
  }

  
  /**
   * An unsupported entity object data type surfaces from run as IllegalArgumentException rather
   * than as a PersistenceException.
   */
  private class DeleteRubricLinkByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;
    
    public DeleteRubricLinkByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.links.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricLinkByEntityObjectId(_entityObjectId, con);
    }
  }
  
  
  public DatabaseTransaction getDeleteRubricLinkByEvalEntityIdTxn(Id evalEntityId)
  {
    return new DeleteRubricLinkByEvalEntityIdTxn(evalEntityId);
  }

  
  private class DeleteRubricLinkByEvalEntityIdTxn extends DatabaseTransaction
  {
    private final Id _evalEntityId;
    
    public DeleteRubricLinkByEvalEntityIdTxn(Id evalEntityId)
    {
      super("delete.links.by.evaluation.entity.id");
      _evalEntityId = evalEntityId;
    }
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricLinkByEvalEntityId(_evalEntityId, con);
    }
  }
  
  
  public DatabaseTransaction getDeleteEvaluationEntityByEntityObjectIdTxn(Id entityObjectId)
  {
    return new DeleteEvaluationEntityByEntityObjectIdTxn(entityObjectId);
  }

  
  /**
   * Runs the links-then-entities deletion inside one transaction, so both steps share con.
   */
  private class DeleteEvaluationEntityByEntityObjectIdTxn extends DatabaseTransaction
  {
    private final Id _entityObjectId;
    
    public DeleteEvaluationEntityByEntityObjectIdTxn(Id entityObjectId)
    {
      super("delete.evaluation.entity.by.entity.object.id");
      _entityObjectId = entityObjectId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteEvaluationEntityByEntityObjectId(_entityObjectId, con);
    }
  }
  
  
  public DatabaseTransaction getDeleteEvaluationEntityByIdTxn(Id evalEntityId)
  {
    return new DeleteEvaluationEntityByIdTxn(evalEntityId);
  }

  
  /**
   * Deletes the entity's links and then the entity on the same connection; a missing entity is
   * ignored.
   */
  private class DeleteEvaluationEntityByIdTxn extends DatabaseTransaction
  {
    private final Id _evalEntityId;
    
    public DeleteEvaluationEntityByIdTxn(Id evalEntityId)
    {
      super("delete.evaluation.entity.by.id");
      _evalEntityId = evalEntityId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteEvaluationEntityById(_evalEntityId, con);
    }
  }
  
  
  public DatabaseTransaction getDeleteRubricEvaluationByIdTxn(Id evaluationId)
  {
    return new DeleteRubricEvaluationByIdTxn(evaluationId);
  }
  
  /**
   * A rubric evaluation that is not found is ignored by deleteRubricEvaluationById, so run
   * completes normally.
   */
  private class DeleteRubricEvaluationByIdTxn extends DatabaseTransaction
  {
    private final Id _evaluationId;
    
    public DeleteRubricEvaluationByIdTxn(Id evaluationId)
    {
      super("delete.rubric.evaluation.by.id");
      _evaluationId = evaluationId;
    }
    
    @Override
    public void run(Connection con) throws PersistenceException
    {
      deleteRubricEvaluationById(_evaluationId, con);
    }  
    
  }
}
