package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.Content;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for Content objects. Most operations come in pairs, and the overload with a Connection
 * runs the load on a connection the caller already holds.
 */
public interface ContentDbLoader
    extends Loader
{
  /**
   * Default.getInstance looks up the implementation under this key, so changing it breaks the
   * lookup unless the registration changes too.
   */
  public static final String TYPE = "ContentDbLoader";

  /**
   * Loads a content object by its id.
   * @param id The Content Id
   * @return The instance of Content that has the same Id.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  Content loadById(Id id)
     throws KeyNotFoundException, PersistenceException;

  /**
   * Same lookup as loadById(Id), but on the given connection.
   */
  Content loadById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * loadFiles and loadCFS choose whether related data is loaded along with the content. The
   * shorter overloads do not say which values they use; that is left to the implementation.
   */
  Content loadById(Id id, Connection conn, boolean loadFiles, boolean loadCFS) 
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load up a list of content objects
   * @param contentId The id of the content to load
   * @return The list of content objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  BbList<Content> loadListById(final Id contentId)
     throws KeyNotFoundException, PersistenceException;
  
  /**
   * Load up a list of content objects
   * @param contentId The id of the content to load
   * @param conn Connection to database
   * @return The list of content objects
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  BbList<Content> loadListById(final Id contentId, final Connection conn)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loades the contet by content id, with options to load content file and definitions
   * 
   * @param contentId
   * @param conn
   * @param loadFilesFlag
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  BbList<Content> loadListById(final Id contentId, final Connection conn, final boolean loadFilesFlag) 
    throws KeyNotFoundException, PersistenceException;

  /**
   * Load content by its toc id
   * 
   * @param tocId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  Content loadByTocId(Id tocId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load content by its toc id
   * 
   * @param tocId
   * @param conn
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  Content loadByTocId(Id tocId, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load content by its toc id
   * 
   * @param tocId
   * @param conn
   * @param loadChildren
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  Content loadByTocId(Id tocId, Connection conn, boolean loadChildren)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Load the contents that make up the path to the given content.
   * 
   * @param contentId The id of the content
   * @return Content objects that make a path
   * @throws PersistenceException
   */
  BbList<Content> loadContentPath(Id contentId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the contents that make up the path to the given content.
   * 
   * @param contentId The id of the content
   * @param conn Connection to database
   * @return Content objects that make a path
   * @throws PersistenceException
   */
  BbList<Content> loadContentPath(Id contentId, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads content info and user's course content status
   * @param courseId
   * @param userId
   * @param conn
   * @return
   * @throws PersistenceException
   */
  public List<Content> loadPathAndStatus(Id courseId, Id userId, Connection conn) throws PersistenceException;
  
  /**
   * Load the children of a given content
   * @param parentContentId Id of the parent
   * @return Content objects that are the children
   * @throws PersistenceException
   */
  BbList<Content> loadChildren(final Id parentContentId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load the children of a given content
   * @param parentContentId Id of the parent
   * @param conn Connection to database
   * @return Content objects that are the children
   * @throws PersistenceException
   */
  BbList<Content> loadChildren(final Id parentContentId, final Connection conn) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load the list of all children
   * @param parentContentId
   * @param loadHidden
   * @param conn
   * @return
   * @throws PersistenceException
   */
  List<Content> loadChildren(final Id parentContentId, final boolean loadHidden, final Connection conn)
    throws PersistenceException;

  /**
   * Loads the available children content items for the given parent content item.
   */
  List<Content> loadAvailableChildren(Id parentContentId, Id courseId, boolean loadHidden)
      throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads the available children content items for the given parent content item.
   */
  List<Content> loadAvailableChildren(Id parentContentId, Id courseId, boolean loadHidden, Connection conn)
   throws PersistenceException;

  /**
   * Loads a list of all the available content objects for a given course. The returned content objects
   * are in map view.
   * 
   * @param courseId the course id.
   * @param userId the user id.
   * @param conn a database connection.
   * @return the list of content objects.
   * @throws PersistenceException
   */
  List<Content> loadMapView(Id courseId, Id userId, Connection conn) throws PersistenceException;

  /**
   * Loads a list of all the available content objects for a given course. The content objects should be
   * in map view.
   * 
   * @param courseId the course id.
   * @param conn a database connection.
   * @return the list of content objects.
   * @throws PersistenceException
   */
  List<Content> loadMapView(Id courseId, Connection conn) throws PersistenceException;

  /**
   * Loads a list of Content objects which are reviewable in the specified course.
   * 
   * @param courseId the course id.
   * @return a list of reviewable content objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Content> loadReviewableByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Loads a list of Content objects which are reviewable in the specified course.
   * 
   * @param courseId the course id.
   * @param conn a database connection.
   * @return a list of reviewable content objects.
   * @throws PersistenceException
   */
  List<Content> loadReviewableByCourseId(Id courseId, Connection conn) throws PersistenceException;

  /**
   * Loads the lessons in that course with the same title as the one given.
   * @param courseId The course id to look for duplicate names
   * @param targetTitle The lesson title that will be checked against other titles
   * @return A list of equal title lessons in a course.
   * @throws PersistenceException
   */
  public List<Content> loadByCourseIdAndTitle(Id courseId, String targetTitle) throws PersistenceException;
  
  /**
   * Loads the lessons in that course with the same title as the one given.
   * @param courseId The course id to look for duplicate names
   * @param targetTitle The lesson title that will be checked against other titles
   * @param conn This connection will be used to run the queries
   * @return A list of equal title lessons in a course.
   * @throws PersistenceException
   */
  public List<Content> loadByCourseIdAndTitle(Id courseId, String targetTitle, Connection conn) throws PersistenceException;

  /**
   * Holds no state. It only resolves the registered implementation on each call.
   */
  public static final class Default
  {
    /**
     * A new lookup through PersistenceServiceFactory is made on every call. Callers that call it
     * often may keep the result.
     */
    public static ContentDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
          getDbPersistenceManager();
      // The cast relies on the loader registered under TYPE implementing ContentDbLoader. Any
      // other type gives a ClassCastException.
      return (ContentDbLoader)bbPm.getLoader(TYPE);
    }

  }
}
