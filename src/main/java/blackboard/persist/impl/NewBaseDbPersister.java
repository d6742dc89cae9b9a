package blackboard.persist.impl;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * The base class for object persisters.  Validates the object, checks the create or modify
 * permission when one is set, and then inserts or updates the object.
 * 
 * @param  <E>  The concrete class type
 */
public abstract class NewBaseDbPersister<E>
  extends AbstractBaseDbPersister
{
  
  /**
   * Default constructor.
   */
  public NewBaseDbPersister()
  {
  }
  
  /**
   * Constructor
   * @param useInsertProcedure  Specify if this persister uses an insert procedure or not
   */
  public NewBaseDbPersister(boolean useInsertProcedure)
  {
    super(useInsertProcedure);
  }
  

  /**
   * Persist this object. First validates the object, then determines if it needs to be inserted
   * or updated, checks the matching permission and dispatches to the appropriate method for that action.
   * 
   * @param map            DbObjetMap to use for the persist
   * @param target         The object to persist
   * @param con            Connection to use, may be null
   * 
   * @throws PersistenceException  Any exception that may occur 
   * @throws ValidationException   Any exception regarding object validation
   */
  public void doPersist(DbObjectMap map, E target, Connection con)
    throws ValidationException, PersistenceException
  {
    //
    // Before we do anything, let's perform object validation
    //
    if (target instanceof BbObject)
    {
      ((BbObject)target).validate();
    }
    
    // Determine whether we're going to insert or update and then perform
    // the appropriate action
    if (PersistUtil.willRequireInsert(_pm.getContainer(), target, map))
    {
      
      // Make sure the calling code has permissions to perform this action
      if (_createPermission != null)
        SecurityUtil.checkPermission(_createPermission);
      
      // Now perform the create
      doInsert(map, target, con);

      // Now that we should have an id set on the object, do a sanity check
      if (!_pm.getContainer().isValidId((Id)map.getTargetValue(target, "id")))
      {
        String errorMsg = buildString("db.persist.err.id.unset");
        throw new PersistenceException(errorMsg);
      }
    }
    else
    {
      if (_modifyPermission != null)
        SecurityUtil.checkPermission(_modifyPermission);
      
      doUpdate(map, target, con);
    }
  }
    

  /**
   * Insert this object into the database
   * 
   * @param map            DbObjectMap to use for the persist
   * @param target         Object to persist
   * @param con            Connection to use, may be null
   * @throws KeyNotFoundException  The key was not found
   * @throws PersistenceException  Any other persistence exception that might occur
   */
  protected void doInsert(DbObjectMap map, E target, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    Query query = null;
    
    // Create the proper type of query
    if (_useInsertProcedure)
    {
      query = new InsertProcedureQuery(map, target);
    }
    else
    {
      query = new InsertQuery(map, target);
    }
    
    // After building the query, execute it
    runQuery(query, con);
  }
  
  /**
   * Update this object in the database
   * 
   * @param map            DbObjectMap to use for the persist
   * @param target         Object to update
   * @param con            Connection to use, may be null  
   * 
   * @throws KeyNotFoundException  The key was not found
   * @throws PersistenceException  Any other persistence exception that might occur
   */
  protected void doUpdate(DbObjectMap map, E target, Connection con)
    throws KeyNotFoundException, PersistenceException
  { 
    // Create a new update query and execute it
    UpdateQuery query = new UpdateQuery(map, target);
    runQuery(query, con);
  }
}
