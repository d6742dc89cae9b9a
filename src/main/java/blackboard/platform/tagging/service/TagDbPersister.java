/*
 * Persister contract for Tag records, optionally on a caller-supplied connection, with a Default
 * holder that looks up the implementation registered under TYPE in the database persistence
 * manager.
 */
package blackboard.platform.tagging.service;

import java.sql.Connection;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;

public interface TagDbPersister extends Persister
{
  public static final String TYPE = "TagDbPersister";

  public void persist(Tag tag) throws ValidationException, PersistenceException;

  /**
   * The connection form lets a caller run the write on its own connection; TagDbPersisterImpl's
   * one-argument form passes null.
   */
  public void persist(Tag tag, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static TagDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (TagDbPersister) bbPM.getPersister(TYPE);
    }
  }
}
