/*
 * Declares saving and deleting content files, each with and without a caller-supplied Connection.
 * Default.getInstance looks up the implementation registered under TYPE through the persistence
 * manager's getPersister and casts it.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface ContentFileDbPersister
    extends Persister
{
  /**
   * Must match the name used when the persister is registered, since Default looks it up by this
   * key.
   */
  public static final String TYPE = "ContentFileDbPersister";

  public void persist(final ContentFile contentFile)
      throws ValidationException, PersistenceException;
  public void persist(final ContentFile contentFile, final Connection conn)
      throws ValidationException, PersistenceException;

  public void deleteById(final Id contentFileId)
      throws KeyNotFoundException, PersistenceException;
  public void deleteById(final Id contentFileId, final Connection conn)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ContentFileDbPersister getInstance()
        throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
          getDbPersistenceManager();
      // Uses getPersister rather than getLoader, so TYPE is looked up among persisters.
      return (ContentFileDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
