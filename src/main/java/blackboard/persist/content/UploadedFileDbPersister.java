/*
 * Declares a database persister that writes an UploadedFile on the caller's connection. The nested
 * Default class finds the registered implementation under TYPE through the database persistence
 * manager.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.UploadedFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface UploadedFileDbPersister extends Persister
{
  public static final String TYPE = "UploadedFileDbPersister";

  /**
   * Writes uf on the connection it is given, so committing or rolling back is left to the caller;
   * ValidationException and PersistenceException are declared separately.
   */
  void persist(UploadedFile uf, Connection conn) throws PersistenceException, ValidationException;

  public static final class Default
  {
    public static UploadedFileDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looks up the Persister registered under TYPE; the cast throws ClassCastException if that
      // key is bound to another type.
      return (UploadedFileDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
