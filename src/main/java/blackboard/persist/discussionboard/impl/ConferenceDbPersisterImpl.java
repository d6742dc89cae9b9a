package blackboard.persist.discussionboard.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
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
 * This ConferenceDbPersisterImpl class is an implementation class for ConferenceDbPersister interface.
 *
 */
public class ConferenceDbPersisterImpl extends NewBaseDbPersister<Conference> implements ConferenceDbPersister
{
  /**
   * Both permissions are checked at the start of each public Connection overload, before any query
   * is built. A denied caller therefore touches no data.
   */
  private final PersistPermission _persistPermission = new PersistPermission("Conference", "persist");  
  private final PersistPermission _deletePermission = new PersistPermission("Conference", "delete");   
    
  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {
    super.init(pm, appVersion);    
  }
  
  public void persist(Conference target) throws ValidationException, PersistenceException
  {
    // The connection is passed as null. The Connection overload treats it as optional.
    persist(target, null);
  }

  public void persist(Conference target, Connection con) throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);    
    
    super.doPersist(ConferenceDbMap.MAP, target, con);
  }
  
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {   
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);  
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // The key "id" must match the property name declared in ConferenceDbMap.
    query.addParameter("id", id);
    super.runQuery(query, con);   
  }
  
  public void deleteByOwnerId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByOwnerId(id, null);   
  }

  public void deleteByOwnerId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);    
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // Removes every conference of this owner, not a single row.
    query.addParameter("ConferenceOwnerId", id);
    super.runQuery(query, con);      
  }

  /**
   * Delete by the course Id of the Conference owner.  This will find the conference owner
   * by the provided course Id and then delete the Conference based on the ConferenceOwner Id.
   *
   * @param id The Id of the course for which any conferences should be deleted.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByCourseId(id, null);      
  }

  /**
   * Delete by the course Id of the Conference owner.  This will find the conference owner
   * by the provided course Id and then delete the Conference based on the ConferenceOwner Id.
   *
   * @param id The Id of the course for which any conferences should be deleted.
   * @param con An optional database connection.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);    
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // The owner lookup does not use con, so it runs on its own connection outside the caller's
    // transaction. If no owner exists for the course, its exception propagates and nothing is
    // deleted.
    ConferenceOwner confOwner = ConferenceOwnerDbLoader.Default.getInstance().loadByCourseId(id);    
    query.addParameter("ConferenceOwnerId", confOwner.getId());
    super.runQuery(query, con);      
  }
    
  /**
   * Delete by the group Id of the Conference owner.  This will find the conference owner
   * by the provided group Id and then delete the Conference based on the ConferenceOwner Id.
   *
   * @param id The Id of the group for which any conferences should be deleted.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteByGroupId(id, null);   
  }

  /**
   * Delete by the group Id of the Conference owner.  This will find the conference owner
   * by the provided group Id and then delete the Conference based on the ConferenceOwner Id.
   *
   * @param id The Id of the group for which any conferences should be deleted.
   * @param con An optional database connection.
   * 
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    
    DeleteProcedureQuery query = new DeleteProcedureQuery(ConferenceDbMap.MAP);
    // As with the course case, the group lookup ignores con. Every conference of the found owner
    // is deleted.
    ConferenceOwner confOwner = ConferenceOwnerDbLoader.Default.getInstance().loadByGroupId(id);    
    query.addParameter("ConferenceOwnerId", confOwner.getId());
    super.runQuery(query, con);      
  }

  /**
   * Reposition the conference based on its own conferenceOwnerId.
   * @param confId The Id of the conference to be re-positioned
   * @param newPosition the new position of the conference
   */
  public void reposition(final Id confId, final int newPosition) throws KeyNotFoundException, PersistenceException
  {    
    try
    {
      // doPrivileged wraps checked exceptions thrown from run in a PrivilegedActionException. The
      // catch below unwraps them again.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws KeyNotFoundException, PersistenceException
        {
          try
          {
            // Opens a transaction and re-enters the Connection overload. This only ends if the
            // transaction passes a non-null connection; otherwise the two overloads would call
            // each other endlessly.
            _bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("ConferenceDbPersisterImpl.reposition")
            {
              @Override
              public void run(Connection con) throws PersistenceException
              {
                reposition(confId, newPosition, con);
              }
            });
          }
          catch (ValidationException ve)
          {
            // The transaction may throw ValidationException, but reposition does not declare it,
            // so it is wrapped.
            throw new PersistenceException(ve);
          }
          return null;
        }
      });
    }
    catch (PrivilegedActionException pae)
    {
      Throwable rootCause = pae.getCause();
      // Tested before PersistenceException so that a missing key still reaches the caller as
      // KeyNotFoundException.
      if (rootCause instanceof KeyNotFoundException)
      {
        throw (KeyNotFoundException)rootCause;
      }
      else if (rootCause instanceof PersistenceException)
      {
        throw (PersistenceException)rootCause;
      }
      else
      {
        // Any other checked cause is wrapped, so callers only ever see the two declared exception
        // types.
        throw new PersistenceException(pae.getCause());
      }
    }
  }

  public void reposition(Id confId, int newPosition, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // A null connection means the caller has no transaction. The no-connection overload creates
    // one.
    if (con == null)
    {
      reposition(confId, newPosition);
    }
    else
    {
      runQuery(new RepositionConferenceQuery(confId, newPosition), con);
    }
  }

  /**
   * Calls the stored procedure that moves a conference to a new position.
   */
  private static class RepositionConferenceQuery extends StoredProcedureQuery
  {
    /**
     * These names are looked up again through getColumnPosition in marshallParams. Both places
     * must use the same constants.
     */
    private static final String CONFERENCE_ID_PARAMETER = "confmain_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";

    private final Id _confId;
    private final int _newPosition;

    public RepositionConferenceQuery(Id confId, int newPosition)
    {
      super("reposition_conference_main");
      addInputParameter(CONFERENCE_ID_PARAMETER);
      addInputParameter(NEW_POSITION_PARAMETER);

      _confId = confId;
      _newPosition = newPosition;
    }

    /*
     * @see blackboard.persist.impl.StoredProcedureQuery#marshallParams(java.sql.CallableStatement)
     */
    @Override
    protected void marshallParams(CallableStatement stmt)
      throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition(CONFERENCE_ID_PARAMETER), _confId);
      DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
    }
  }  
}
