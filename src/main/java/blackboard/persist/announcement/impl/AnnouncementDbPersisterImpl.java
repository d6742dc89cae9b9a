/*
 * Saves, deletes and reorders announcements in the database, with create, modify and delete
 * permissions set up in init before the base persister is initialised. Plain persist calls go
 * through the announcement manager, while persistSimple writes directly through
 * AnnouncementDbMap.MAP. Deletes check the delete permission and then run a delete procedure built
 * from the same map. Repositioning always runs inside a database transaction under a privileged
 * block, and ends in a stored-procedure call that takes the announcement key and its new position.
 */
package blackboard.persist.announcement.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class AnnouncementDbPersisterImpl
  extends NewBaseDbPersister<Announcement>
  implements AnnouncementDbPersister
{
  public void init(BbPersistenceManager bbPm, AppVersion aVersion)
  {
    // The permissions are assigned before super.init runs, so they are set by the time init
    // returns.
    this._createPermission = new PersistPermission("Announcement", "create");
    this._modifyPermission = new PersistPermission("Announcement", "modify");
    this._deletePermission = new PersistPermission("Announcement", "delete");
    super.init(bbPm, aVersion);
  }
  
  public void persist(Announcement obj)
    throws ValidationException, PersistenceException
  {
    persist(obj, null);
  }
  
  /**
   * The connection argument is not passed on: saving goes through the announcement manager with a
   * null second argument.
   */
  public void persist(Announcement obj, Connection con)
    throws ValidationException, PersistenceException
  {
    AnnouncementManagerFactory.getInstance().saveAnnouncement(obj, null);
  }
  
  /**
   * Writes the row directly using the column map, without going through the announcement manager.
   */
  public void persistSimple(Announcement obj, Connection con)
    throws ValidationException, PersistenceException
  {
    super.doPersist(AnnouncementDbMap.MAP, obj, con);
  }
  
  public void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  public void deleteById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The permission check happens before the query is built, so a caller without delete
    // permission never reaches the database.
    SecurityUtil.checkPermission(this._deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(AnnouncementDbMap.MAP);
    query.addParameter("id", id);
    super.runQuery(query, con);
  }
  
  /**
   * Opens its own transaction and calls the connection overload with the transaction's connection.
   * Because that connection is non-null, control does not loop back here.
   */
  public void reposition(final Id announcementId, final int newPosition)
    throws KeyNotFoundException, PersistenceException
  {
    try
    {
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run()
          throws KeyNotFoundException, PersistenceException
        {
          try
          {
            AnnouncementDbPersisterImpl.this._bbDatabase.getConnectionManager().performTransaction(new DatabaseTransaction("AnnouncementDbPersisterImpl.reposition")
            {
              public void run(Connection con)
                throws PersistenceException
              {
                AnnouncementDbPersisterImpl.this.reposition(announcementId, newPosition, con);
              }
            }, true);
          }
          catch (ValidationException e)
          {
            throw new PersistenceException(e);
          }
          return null;
        }
      });
    }
    catch (PrivilegedActionException e)
    {
      // Unwraps the exception thrown inside the privileged block. A KeyNotFoundException or
      // PersistenceException is rethrown unchanged, so callers see the declared types, and any
      // other cause is wrapped in a new PersistenceException.
      Throwable rootCause = e.getCause();
      if ((rootCause instanceof KeyNotFoundException)) {
        throw ((KeyNotFoundException)rootCause);
      }
      if ((rootCause instanceof PersistenceException)) {
        throw ((PersistenceException)rootCause);
      }
      throw new PersistenceException(e.getCause());
    }
  }
  
  public void reposition(Id announcementId, int newPosition, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    // A null connection means no transaction is open yet, so control goes to the overload that
    // creates one. With a connection, the stored procedure runs directly on it.
    if (conn == null)
    {
      reposition(announcementId, newPosition);
    }
    else
    {
      RepositionAnouncementQuery query = new RepositionAnouncementQuery(announcementId, newPosition);
      runQuery(query, conn);
    }
  }
  
  /**
   * Calls the "reposition_announcements" procedure with two input parameters.
   */
  private static class RepositionAnouncementQuery
    extends StoredProcedureQuery
  {
    private static final String ANNOUNCEMENT_ID_PARAMETER = "announcements_pk1";
    private static final String NEW_POSITION_PARAMETER = "new_position";
    private final Id _accouncementId;
    private final int _newPosition;
    
    public RepositionAnouncementQuery(Id announcementId, int newPosition)
    {
      super("reposition_announcements");
      addInputParameter("announcements_pk1");
      addInputParameter("new_position");
      
      this._accouncementId = announcementId;
      this._newPosition = newPosition;
    }
    
    /**
     * Parameter positions are looked up by the names registered in the constructor, so those names
     * must match exactly.
     */
    protected void marshallParams(CallableStatement cstmt)
      throws SQLException
    {
      Bb5Util.setId(cstmt, getColumnPosition("announcements_pk1"), this._accouncementId);
      DbUtil.setInteger(cstmt, getColumnPosition("new_position"), this._newPosition);
    }
  }
}
