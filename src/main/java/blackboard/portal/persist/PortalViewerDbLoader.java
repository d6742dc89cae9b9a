/*
 * Declares lookups of a PortalViewer by its own id or by the id of its user, each with a
 * Connection-taking twin; Default.getInstance resolves the loader by TYPE from the database
 * persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalViewer;
import java.sql.Connection;

/**
 * Loads portal viewers.
 */
public interface PortalViewerDbLoader extends Loader
{
  public static final String TYPE = "PortalViewerDbLoader";

  PortalViewer loadById(Id id) throws KeyNotFoundException, PersistenceException;
  PortalViewer loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Both lookups take an Id, so passing a user id to loadById compiles yet queries on the wrong
   * key; pick the method by which id you hold.
   */
  PortalViewer loadByUserId(Id id) throws KeyNotFoundException, PersistenceException;
  PortalViewer loadByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static PortalViewerDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalViewerDbLoader) pm.getLoader(TYPE);
    }
  }
}
