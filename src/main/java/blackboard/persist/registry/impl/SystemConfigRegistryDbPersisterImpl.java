/*
 * Saves and deletes SystemConfigRegistry rows, checking a SecurityUtil permission before each kind
 * of operation. persist runs doPersist inside its own transaction: it switches off auto-commit,
 * commits on success, rolls back on failure, and restores the connection's earlier auto-commit
 * setting. deleteById runs a delete procedure query without that wrapping. Both take an
 * administration connection when the caller passes null and release only that one.
 */
package blackboard.persist.registry.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.registry.SystemConfigRegistryDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Data persistence helper class for blackboard.data.registry.SystemConfigRegistry
 */
public class SystemConfigRegistryDbPersisterImpl extends NewBaseDbPersister<SystemConfigRegistry> implements SystemConfigRegistryDbPersister
{
  /**
   * Checked at the start of persist, while the delete permission below guards deleteById.
   */
  private final PersistPermission _persistPermission = new PersistPermission( "SystemConfigRegistry", "persist" );
  private final PersistPermission _deletePermission = new PersistPermission( "SystemConfigRegistry", "delete" );

  @Override
  public void init( BbPersistenceManager pm, AppVersion appVersion )
  {
    // Only delegates to the base class; this class sets up no state of its own here.
    super.init( pm, appVersion );
  }

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject)
   */
  public void persist(SystemConfigRegistry target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.BbObject, Connection)
   */
  public void persist(SystemConfigRegistry target, Connection con) throws ValidationException, PersistenceException
  {
    boolean ownConnection = (con == null);
    // These flags tell the finally block what happened. priorAutoCommit stays null if the method
    // fails before reading auto-commit, for example when permission is refused or no connection is
    // available, and the finally block then leaves the connection's settings alone.
    boolean committed = false;
    Boolean priorAutoCommit = null;
    try
    {
      // The check comes before any connection is taken, so a refused call never obtains an
      // administration connection.
      SecurityUtil.checkPermission(_persistPermission);

      if (con == null)
      {
        con = ConnectionManager.getAdministrationConnection();
      }
      
      priorAutoCommit = con.getAutoCommit();
      // With auto-commit off, the writes in doPersist form one unit that the commit below or a
      // rollback settles.
      con.setAutoCommit(false);
      
      super.doPersist(SystemConfigRegistryDbMap.MAP, target, con);
      
      con.commit();
      // Set only after commit returns, so a failure inside commit still leads to the rollback in
      // finally.
      committed = true;
    }
    catch (SQLException sqle1)
    {
      // An SQL failure is rolled back and rethrown as a PersistenceException.
      try 
      { 
        con.rollback(); 
      }
      catch (SQLException sqle2) 
      { 
        //ignore
      }
      throw new PersistenceException(sqle1);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally
    {
      if (con != null)
      {
        if (priorAutoCommit != null)
        {
          try
          {
            // Covers failures the catch blocks do not handle. For example, a ValidationException
            // from doPersist after auto-commit was switched off leaves committed false, so the
            // work is rolled back here before auto-commit is restored.
            if (!committed)
            {
              con.rollback();
            }
          }
          catch (SQLException sqle3)
          {
            //ignore
          }
          try
          {
            // Puts back the mode read at the start, so a caller's connection returns with its own
            // auto-commit setting.
            con.setAutoCommit(priorAutoCommit.booleanValue());
          }
          catch (SQLException sqle4)
          {
            //ignore
          }
        }
        if (ownConnection)
        {
          ConnectionManager.releaseAdministrationConnection(con);
        }
      }
    }
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * @see blackboard.persist.registry.SystemConfigRegistryDbPersister#deleteById(blackboard.persist.Id, Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    boolean ownConnection = (con == null);
    try
    {
      // Checked before any connection is obtained; unlike persist, no transaction wrapping is done
      // here.
      SecurityUtil.checkPermission(_deletePermission);
      
      if (con == null)
      {
        con = ConnectionManager.getAdministrationConnection();
      }
      
      DeleteProcedureQuery query = new DeleteProcedureQuery(SystemConfigRegistryDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
    }
    catch (ConnectionNotAvailableException cnfe)
    {
      throw new PersistenceException(cnfe);
    }
    finally 
    {
      // The connection is released only when it was obtained here.
      if (ownConnection)
      {
        ConnectionManager.releaseAdministrationConnection(con);
      }
    }
  }
}
