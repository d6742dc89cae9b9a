/*
 * Declares saving and deleting of score providers, each with and without a caller's JDBC
 * Connection. It is the write counterpart of the score provider loader, and the Default factory
 * keyed by TYPE supplies the implementation.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.ScoreProvider;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface ScoreProviderDbPersister extends Persister
{
  /**
   * Interface fields are implicitly public static final, so this TYPE is a constant like the
   * others.
   */
  public final String TYPE = "ScoreProviderDbPersister";
  public static final DbPersisterFactory<ScoreProviderDbPersister> Default = DbPersisterFactory.newInstance(ScoreProviderDbPersister.class, TYPE);

  public void persist(ScoreProvider paramScoreProvider)
    throws ValidationException, PersistenceException;

  public void persist(ScoreProvider paramScoreProvider, Connection paramConnection)
    throws ValidationException, PersistenceException;

  public void deleteById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}
