package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.ls.ews.NotificationLog;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * An interface for persisting {@link NotificationLog } objects to the database.
 */
public interface NotificationLogDbPersister extends Persister
{
  public static final String TYPE = "NotificationLogDbPersister";

  public static final DbPersisterFactory<NotificationLogDbPersister> Default = 
      DbPersisterFactory.newInstance(NotificationLogDbPersister.class, TYPE);


  /**
   * Save Notification log object.
   * 
   * @param notificationLog
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(NotificationLog notificationLog)
      throws ValidationException, PersistenceException;
  
  
  /**
   * Save Notification log object within a transaction.
   * 
   * @param notificationLog
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(NotificationLog notificationLog, Connection connection)
      throws ValidationException, PersistenceException;
  

  /**
   * Delete Notification log object using Notification Log Id.
   * 
   * @param notificationLogId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id notificationLogId) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Delete Notification log object using Notification Log Id within a transaction.
   * 
   * @param notificationLogId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id notificationLogId, Connection connection)
      throws KeyNotFoundException, PersistenceException;
}
