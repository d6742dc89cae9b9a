/*
 * Declares the database persister contract for TaskProgress records: saving them and deleting them
 * by id. Each operation has an overload that takes a caller's open Connection. Default supplies a
 * factory built from this interface and TYPE.
 */
package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * The TaskProgressDbPersister is a data specific persister for TaskProgress Objects.
 */
public interface TaskProgressDbPersister extends Persister
{
  /**
   * Also passed to DbPersisterFactory.newInstance below, so both uses share one name.
   */
  public static final String TYPE = "TaskProgressDbPersister";

  /**
   * Built once when the interface is initialized, then shared by every caller that reaches
   * persisters through it.
   */
  public static final DbPersisterFactory<TaskProgressDbPersister> Default = DbPersisterFactory.newInstance(
      TaskProgressDbPersister.class, TYPE);

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.Bb5Object)
   */
  public void persist(TaskProgress taskProgress) throws ValidationException, PersistenceException;

  /**
   * @see blackboard.persist.Persister#persist(blackboard.data.Bb5Object,
   *      java.sql.Connection)
   */
  public void persist(TaskProgress taskProgress, Connection con) throws ValidationException, PersistenceException;

  /**
   * @see blackboard.persist.Persister#deleteById(Id)
   */
  public void deleteById(Id taskProgressId) throws KeyNotFoundException, PersistenceException;

  /**
   * @see blackboard.persist.Persister#deleteById(Id, java.sql.Connection)
   */
  public void deleteById(Id taskProgressId, Connection con) throws KeyNotFoundException, PersistenceException;
}
