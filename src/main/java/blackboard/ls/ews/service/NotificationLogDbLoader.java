package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationLog;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * An interface for loading Notification Log objects from the database.
 */
public interface NotificationLogDbLoader extends Loader
{
  public static final String TYPE = "NotificationLogDbLoader";

  public static final DbLoaderFactory<NotificationLogDbLoader> Default_2 = 
      DbLoaderFactory.newInstance(NotificationLogDbLoader.class, TYPE);


  /**
   * Load Notification Log object using Notification Log Id.
   * 
   * @param notificationLogId
   * @return Notification Log object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public NotificationLog loadById(Id notificationLogId) throws KeyNotFoundException, 
                                                               PersistenceException;


  /**
   * Load Notification Log object using Notification Log Id within a transaction.
   * 
   * @param notificationLogId
   * @param connection
   * @return Notification Log object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public NotificationLog loadById(Id notificationLogId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Notification Log objects given course Id.
   * 
   * @param courseId
   * @return a List of Notification Log objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<NotificationLog> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Notification Log objects given course Id within a transaction.
   * 
   * @param courseId
   * @param connection
   * @return a List of Notification Log objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<NotificationLog> loadByCourseId(Id courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load Notification Log object using course Id.
   * 
   * @param courseId (Bb Course Id)
   * @return a List of Notification Log objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<NotificationLog> loadByCourseId(String courseId)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load Notification Log object using course Id within a transaction.
   * 
   * @param courseId (Bb Course Id)
   * @param connection
   * @return a List of Notification Log Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<NotificationLog> loadByCourseId(String courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
