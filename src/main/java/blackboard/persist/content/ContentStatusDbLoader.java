package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads data objects of type ContentStatus.
 * 
 */
public interface ContentStatusDbLoader
    extends Loader
{
  /**
   * The type identifier for this data loader.
   */
  public static final String TYPE = "ContentStatusDbLoader";

  /**
   * Loads the status for a content item.
   * @param contentId the id of the content item.
   * @return the list of content status.
   * @throws PersistenceException 
   */
  List<ContentStatus> loadByContentId(Id contentId) throws PersistenceException;
  
  /**
   * Loads the status for a content item.
   * @param contentId the id of the content item.
   * @param connection the database connection.
   * @return the list of content status.
   * @throws PersistenceException 
   */
  List<ContentStatus> loadByContentId(Id contentId, Connection connection) throws PersistenceException;
  
  /**
   * Load the content status for a content and user.
   * @param contentId the id of the content item.
   * @param userId the id of the user.
   * @return the content status.
   * @throws PersistenceException
   */
  public ContentStatus loadByContentIdAndUserId(Id contentId, Id userId) throws PersistenceException;
  
  /**
   * Load the content status for a content and user.
   * @param contentId the id of the content item.
   * @param userId the id of the user.
   * @param connection the database connection.
   * @return the content status.
   * @throws PersistenceException
   */
  public ContentStatus loadByContentIdAndUserId(Id contentId, Id userId, Connection connection) throws PersistenceException;
  
  /**
   * Returns the status for all content items in a course.
   * @param courseId the unique id of the course.
   * @return list of course content status.
   * @throws PersistenceException
   */
  public List<ContentStatus> loadByCourseId(Id courseId) throws PersistenceException;

  /**
   * Returns the status for all content items in a course.
   * @param courseId the unique id of the course.
   * @param connection the database connection.
   * @return list of course content status.
   * @throws PersistenceException
   */
  public List<ContentStatus> loadByCourseId(Id courseId, Connection connection) throws PersistenceException;
  
  /**
   * Returns the status for a user for all content items in a course.
   * @param courseId the unique id of the course.
   * @param userId the id of the user.
   * @return list of course content status.
   * @throws PersistenceException
   */
  public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId) throws PersistenceException;
  
  /**
   * Returns the status for a user for all content items in a course.
   * @param courseId the unique id of the course.
   * @param userId the id of the user.
   * @param connection the database connection.
   * @return list of course content status.
   * @throws PersistenceException
   */
  public List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId, Connection connection) throws PersistenceException;
  
  /**
   * Holds no state. Each getInstance call goes back to PersistenceServiceFactory for the database
   * persistence manager and then asks it for the loader under TYPE, so nothing is cached here.
   * Callers that need the loader repeatedly can keep the returned reference.
   */
  public static final class Default
  {
    public static ContentStatusDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast relies on the loader registered under "ContentStatusDbLoader" implementing this
      // interface. Registering some other type under that name makes this throw ClassCastException
      // rather than PersistenceException.
      return (ContentStatusDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
