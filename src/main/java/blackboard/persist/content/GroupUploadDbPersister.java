/*
 * Declares saving of a group upload on a given connection, which can fail with ValidationException
 * or PersistenceException. Default returns the persister registered under TYPE.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.GroupUpload;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface GroupUploadDbPersister extends Persister
{
  public static final String TYPE = "GroupUploadDbPersister";

  void persist(GroupUpload groupUpload, Connection con) throws PersistenceException, ValidationException;

  public static final class Default
  {
    public static GroupUploadDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up again from the persistence manager on every call, then cast to this interface.
      return (GroupUploadDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
