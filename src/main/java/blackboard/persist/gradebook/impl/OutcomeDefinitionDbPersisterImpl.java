package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Persister implementation for OutcomeDefinition objects.
 * 
 */
public class OutcomeDefinitionDbPersisterImpl extends NewBaseDbPersister<OutcomeDefinition> implements
    OutcomeDefinitionDbPersister
{
  /* (non-Javadoc)
   * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
   */
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    // The permissions are set before super.init so the base class sees them already in place when
    // it initialises.
    _createPermission = new PersistPermission("OutcomeDefinition", "create");
    _modifyPermission = new PersistPermission("OutcomeDefinition", "modify");
    _deletePermission = new PersistPermission("OutcomeDefinition", "delete");

    super.init(pm, appVersion);
  }

  /**
   * Persists an outcomeDefinition by itself.
   * 
   * @param outcomeDefinition The outcomeDefinition to be persisted.
   */
  public void persist(final OutcomeDefinition outcomeDefinition) throws ValidationException, PersistenceException
  {
    try
    {
      // The work runs inside doPrivileged, so it uses this code's own permissions rather than
      // those of the caller's stack.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws ValidationException, PersistenceException
        {
          // The whole persist and the weight recompute run in one transaction, so a failed
          // recompute rolls back the save.
          _bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.persist") {
            public void run(Connection con) throws PersistenceException, ValidationException
            {
              persist(outcomeDefinition, con);
            }
          });

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // doPrivileged wraps checked exceptions; they are unwrapped here so callers see the original
      // ValidationException or PersistenceException.
      final Throwable t = e.getCause();
      if (t instanceof ValidationException)
      {
        throw (ValidationException) t;
      }

      if (t instanceof PersistenceException)
      {
        throw (PersistenceException) t;
      }

      // Any other cause is wrapped so that only the declared exception types ever leave this
      // method.
      throw new PersistenceException(e.getCause());
    }
  }

  /**
   * Persists an outcomeDefinition object using a pre-existing Connection.
   * 
   * @param outcomeDefinition The outcomeDefinition object to persist.
   * @param con A connection.
   */
  public void persist(OutcomeDefinition outcomeDefinition, Connection con) throws ValidationException, PersistenceException
  {
    //If connection is null, persist as separate transaction.
    if (con == null)
    {
      // A null connection loops back to the overload that opens its own transaction, which then
      // calls in again with a real connection.
      persist(outcomeDefinition);
    }
    else
    {
      super.doPersist(OutcomeDefinitionDbMap.MAP, outcomeDefinition, con);
      
      // recompute the category weights of the course
      Id courseId = outcomeDefinition.getCourseId();
      // The category weights depend on every outcome definition in the course, so they are
      // recomputed after each save on the same connection.
      OutcomeDefinitionCategoryWeightUpdater.recomputeOutcomeDefinitionWeights(courseId, _pm, con);
    }
  }

  /**
   * Deletes an outcomeDefinition from the persistence store, based on the ID passed in.
   */
  public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try
          {
            // DatabaseTransaction.run may throw ValidationException; the delete has no validation
            // of its own, so any that escapes is wrapped below.
            _bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.deleteById") {
              public void run(Connection con) throws PersistenceException
              {
                deleteById(id, con);
              }
            });
          }
          catch (ValidationException v)
          {
            throw new PersistenceException(v);
          }

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // KeyNotFoundException is rethrown as itself so callers can tell a missing row from other
      // failures.
      final Throwable t = e.getCause();
      if (t instanceof KeyNotFoundException)
      {
        throw (KeyNotFoundException) t;
      }

      if (t instanceof PersistenceException)
      {
        throw (PersistenceException) t;
      }

      throw new PersistenceException(e.getCause());
    }
  }

  /**
   * Delete an instance from persistence.
   * 
   * @param id The id of the instance to delete.
   * @param con Connection to use.
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    //If connection is null, delete as its own transaction.
    if (con == null)
    {
      deleteById(id);
    }
    else
    {
      // The permission is checked only on the connection path; the null path reaches this same
      // check through the new transaction.
      SecurityUtil.checkPermission(_deletePermission);
      OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader) _pm.getLoader("OutcomeDefinitionDbLoader");
      // The definition is loaded before the delete because its course id is needed for the
      // recompute after the row is gone; an unknown id fails here, before anything is deleted.
      OutcomeDefinition outcomeDefinition = odLoader.loadById(id, con);
      
      Id courseId = outcomeDefinition.getCourseId();
      
      // The delete goes through a stored procedure named gradebook_main_rm and is not a plain row
      // delete.
      DeleteByIdQuery query = new DeleteByIdQuery("gradebook_main_rm", id);
      super.runQuery(query, con);
      
      // recompute the weights at the course-level
      OutcomeDefinitionCategoryWeightUpdater.recomputeOutcomeDefinitionWeights(courseId, _pm, con);
    }
  }

  /**
   * Reposition the OutcomeDefinition at a specific position.
   * 
   * @param id The id of the instance to reposition.
   * @param newPosition The index to set this object to.
   */
  public void reposition(final Id id, final int newPosition) throws KeyNotFoundException, PersistenceException
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try
          {
            // Repositioning runs in its own transaction so the position shift on sibling rows is
            // applied all together or not at all.
            _bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.reposition") {
              public void run(Connection con) throws PersistenceException
              {
                reposition(id, newPosition, con);
              }
            });
          }
          catch (ValidationException v)
          {
            throw new PersistenceException(v);
          }

          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      final Throwable t = e.getCause();
      if (t instanceof KeyNotFoundException)
      {
        throw (KeyNotFoundException) t;
      }

      if (t instanceof PersistenceException)
      {
        throw (PersistenceException) t;
      }

      throw new PersistenceException(e.getCause());
    }
  }

  /**
   * Reposition the OutcomeDefinition at a specific position.
   * 
   * @param id The id of the instance to reposition.
   * @param newPosition The index to set this object to.
   * @param con Connection to use.
   */
  public void reposition(Id id, int newPosition, Connection con) throws KeyNotFoundException, PersistenceException
  {
    //If connection is null, run reposition as new transaction.
    if (con == null)
    {
      reposition(id, newPosition);
    }
    else
    {
      // The shifting of other rows' positions is left to the stored procedure; no weight recompute
      // follows, since only order changes.
      RepositionOutcomeDefinitionQuery query = new RepositionOutcomeDefinitionQuery(id, newPosition);
      runQuery(query, con);
    }
  }

  // RepositionQuery Class
  private static class RepositionOutcomeDefinitionQuery extends StoredProcedureQuery
  {
    private static final String OUTCOME_DEFINITION_ID_PARAMETER = "gradebook_main_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";

    private final Id _outcomeDefinitionId;
    private final int _newPosition;

    public RepositionOutcomeDefinitionQuery(Id outcomeDefinitionId, int newPosition)
    {
      super("reposition_gradebook_main");
      // Parameters are registered in this order, and getColumnPosition resolves their indexes from
      // it.
      addInputParameter(OUTCOME_DEFINITION_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);
      _outcomeDefinitionId = outcomeDefinitionId;
      _newPosition = newPosition;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(OUTCOME_DEFINITION_ID_PARAMETER), _outcomeDefinitionId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }
  }
}
