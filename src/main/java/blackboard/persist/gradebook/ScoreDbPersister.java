/*
 * Declares write operations for Score: saving one score or a List of scores and deleting by Id,
 * each also offered with a caller-supplied Connection. Default comes from DbPersisterFactory keyed
 * by this interface and TYPE.
 */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Score;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.List;

public interface ScoreDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "ScoreDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<ScoreDbPersister> Default = DbPersisterFactory.newInstance(ScoreDbPersister.class,
                                                                                                    TYPE);

  /**
   * Saves can raise ValidationException in addition to PersistenceException, while deletes raise
   * KeyNotFoundException instead.
   */
  public void persist(Score score) throws ValidationException, PersistenceException;
  public void persist(Score score, Connection con) throws ValidationException, PersistenceException;
  public void persist(List<Score> scoreList) throws ValidationException, PersistenceException;
  public void persist(List<Score> scoreList, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deletes by Id only; no overload takes a Score object.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
