/*
 * Service facade for report publications. Loads go directly to the default
 * ReportPublicationDbLoader, and saves go to the default persister. Bulk removal runs every delete
 * in one database transaction, taken from the persistence service's connection manager. save and
 * removeReportPublications wrap any failure in ReportingException, while the load methods let
 * KeyNotFoundException and PersistenceException propagate unchanged.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportPublicationDbLoader;
import blackboard.platform.reporting.service.ReportPublicationDbPersister;
import blackboard.platform.reporting.service.ReportPublicationManager;

import java.sql.Connection;
import java.util.List;

public class ReportPublicationManagerImpl implements ReportPublicationManager
{
  public ReportPublication loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return ReportPublicationDbLoader.Default.getInstance().loadById(id);
  }
  
  public List<ReportPublication> loadByReportId(Id reportId) throws KeyNotFoundException, PersistenceException
  {
    return ReportPublicationDbLoader.Default.getInstance().loadByReportId(reportId);
  }
  
  public void removeReportPublications(final List<Id> publicationIds) throws ReportingException
  {
    try
    {
      // The transaction name passed here is the label for this unit of work, and run receives the
      // connection that the transaction opened.
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportPublicationManagerImpl.removeReportPublications")
      {
        public void run(Connection con) throws PersistenceException
        {
          for(Id id : publicationIds){
            // The connection from the transaction is passed in here, so every delete runs inside
            // the same transaction.
            ReportPublicationDbPersister.Default.getInstance().deleteById(id, con);
          }
        }
      });
    }
    catch (Exception e)
    {
      // Any exception from the transaction, including a failed delete, reaches the caller as a
      // ReportingException.
      throw new ReportingException(e);
    }
  }
  
  public void save(ReportPublication reportPublication) throws ReportingException
  {
    try
    {
      // No connection is passed, so the save runs outside any transaction held by this class.
      ReportPublicationDbPersister.Default.getInstance().persist(reportPublication);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
    
  }

  private BbPersistenceManager getBbPm()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  private ConnectionManager getConnectionManager()
  {
    // Reaches the connection manager by casting the persistence manager's container to
    // DatabaseContainer; any other container type fails this cast.
    return ((DatabaseContainer) getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
