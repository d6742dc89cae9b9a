package blackboard.persist.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Writes, deletes and reorders announcements in the database. Both persist methods are marked
 * deprecated, and persistSimple is the one that is not. Each operation has a form that takes a
 * connection, so the caller can choose the database connection used. The documentation for
 * reposition says it does not check positions already taken, so callers must work out newPosition
 * themselves.
 */
public interface AnnouncementDbPersister extends Persister
{
  /**
   * Key under which the DB persistence manager registers this persister. Default.getInstance
   * depends on this exact string.
   */
  final static String TYPE = "AnnouncementDbPersister";
  
  /**
   *  Persists the Announcement object to the data source.
   *  @param announcement The object you wish to persist.
   *  @throws ValidationException if a validation error occurs for this Announcement object
   *  @throws PersistenceException if the object cannot be persisted.
   */
  @Deprecated
  void persist(Announcement announcement) throws ValidationException, PersistenceException;
  
  /**
   *  Persists the Announcement object to the data source.
   *  @param announcement The Announcement you wish to persist.
   *  @param connection The database connection to use.
   *  @throws ValidationException if a validation error occurs for this Announcement object
   *  @throws PersistenceException if the object cannot be persisted.
   */
  @Deprecated
  void persist(Announcement announcement, Connection connection) throws ValidationException, PersistenceException; 
  
  /**
   *  Simpler method to persist the Announcement object.
   *  @param announcement The Announcement you wish to persist.
   *  @param connection The database connection to use.
   *  @throws ValidationException if a validation error occurs for this Announcement object
   *  @throws PersistenceException if the object cannot be persisted.
   */
  void persistSimple(Announcement announcement, Connection connection) throws ValidationException, PersistenceException; 
  
  
  /**
   * Delete an object from the data source by Id.
   * @param id The Id of the object to delete.
   * @throws KeyNotFoundException if the Id does not exist in the data source
   * @throws PersistenceException
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Delete an object from the data source by Id.
   * @param id The Id of the object to delete.
   * @param connection The database connection to use.
   * @throws KeyNotFoundException if the Id does not exist in the data source
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Method reposition repositions the Announcement of a given record. The reposition method does NOT check 
   * to see what Announcements in a category have already be repositioned, so care should be taken to 
   * appropriately calculate the new newPosition parameter. 
   * 
   * @param id                The Id of the BbObject to reposition.
   * @param newPosition       The position in the order you wish to place the BbObject.
   * @throws KeyNotFoundException   Indicates the underlying exception is a KeyNotFound.
   * @throws PersistenceException   Indicates an underlying persistence error occurred.
   */
  void reposition(Id id, int newPosition) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Method reposition repositions the Announcement of a given record. The reposition method does NOT check 
   * to see what Announcements in a category have already be repositioned, so care should be taken to 
   * appropriately calculate the new newPosition parameter. 
   * 
   * @param id                The Id of the BbObject to reposition.
   * @param newPosition       The position in the order you wish to place the BbObject.
   * @param connection        The database connection to use.
   * @throws KeyNotFoundException   Indicates the underlying exception is a KeyNotFound.
   * @throws PersistenceException   Indicates an underlying persistence error occurred.
   */
  void reposition(Id id, int newPosition, Connection connection) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Default persister for AnnouncementDbPersister.
   *
   */
  public static final class Default
  {
    /**
     * Returns the persister registered under TYPE. It throws PersistenceException if the
     * persistence service cannot supply it.
     */
    public static AnnouncementDbPersister getInstance() throws PersistenceException
    {
      // Uses the database persistence manager, so the persister returned writes to the database.
      BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Whatever is registered under TYPE must implement this interface, or the cast throws
      // ClassCastException.
      return (AnnouncementDbPersister) persistenceManager.getPersister(TYPE);
    }
  }
}
