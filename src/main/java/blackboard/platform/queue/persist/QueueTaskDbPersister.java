/*
 * Declares the write side of queued-task storage: saving a task and deleting one by its Id. Each
 * operation comes in a form with a caller-supplied JDBC Connection and a form without one. Default
 * is the factory that resolves the implementation registered under TYPE.
 */
package blackboard.platform.queue.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.queue.data.QueueTask;

import java.sql.Connection;

/**
 * Data persister for QueueTask domain objects.
 * 
 */
public interface QueueTaskDbPersister extends Persister
{
  public static final String TYPE = "QueueTaskDbPersister";

  public static final DbPersisterFactory<QueueTaskDbPersister> Default = DbPersisterFactory.newInstance(QueueTaskDbPersister.class, QueueTaskDbPersister.TYPE);
  
  public void persist(QueueTask target) throws ValidationException, PersistenceException;
  
  public void persist(QueueTask target, Connection c) throws ValidationException, PersistenceException;
  
  /**
   * The implementation checks the delete permission before it runs the delete, so callers need
   * that permission.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  public void deleteById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;
}
