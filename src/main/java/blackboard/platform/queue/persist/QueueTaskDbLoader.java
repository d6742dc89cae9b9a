/*
 * Declares the read side of queued-task storage. Each of the four lookups comes in a pair: one
 * form takes a caller's JDBC Connection and the other does not. Default is the factory callers use
 * to obtain the implementation registered under TYPE. The list lookups return whole tasks, tasks
 * without their bulky argument and result data (loadAllLight), or tasks filtered by entry node and
 * status.
 */
package blackboard.platform.queue.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.queue.data.QueueTask;

import java.sql.Connection;
import java.util.List;

/**
 * Data loader for QueueTask domain objects.
 * 
 */
public interface QueueTaskDbLoader extends Loader
{
  public static final String TYPE = "QueueTaskDbLoader";
  
  /**
   * Default is created from TYPE, so renaming TYPE changes which implementation this factory
   * resolves.
   */
  public static final DbLoaderFactory<QueueTaskDbLoader> Default = DbLoaderFactory.newInstance(QueueTaskDbLoader.class, QueueTaskDbLoader.TYPE);
  
  public QueueTask loadById(Id id) throws KeyNotFoundException, PersistenceException;
  
  public QueueTask loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  
  public List<QueueTask> loadAll() throws KeyNotFoundException, PersistenceException;
  
  /**
   * The implementation drops the Arguments and Results mappings for this call, so the returned
   * tasks carry no values for those two fields.
   */
  public List<QueueTask> loadAllLight() throws KeyNotFoundException, PersistenceException;
  
  public List<QueueTask> loadAll(Connection c) throws KeyNotFoundException, PersistenceException;

  public List<QueueTask> loadAllLight(Connection c) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Both the node name and the status become equality filters in the implementation, so a task
   * must match both to be returned.
   */
  public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status taskStatus) throws KeyNotFoundException, PersistenceException;

  public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status taskStatus, Connection c) throws KeyNotFoundException, PersistenceException;
}
