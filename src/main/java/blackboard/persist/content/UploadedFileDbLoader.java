/*
 * Declares a database loader that reads one UploadedFile by id on the caller's connection. The
 * nested Default class finds the registered implementation by its TYPE key in the database
 * persistence manager.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface UploadedFileDbLoader extends Loader
{
  public static final String TYPE = "UploadedFileDbLoader";

  /**
   * Uses the connection it is given rather than opening one, so the read joins whatever
   * transaction the caller holds on conn.
   */
  UploadedFile loadById(Id id, Connection conn) throws PersistenceException;

  public static final class Default
  {
    public static UploadedFileDbLoader getInstance() throws PersistenceException
    {
      // Each call asks the factory for the current database persistence manager; nothing is cached
      // in this class.
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The manager returns the Loader registered under TYPE; the cast throws ClassCastException
      // if that key holds some other type.
      return (UploadedFileDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
