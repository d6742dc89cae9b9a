package blackboard.persist.announcement;

import blackboard.base.BbList;
import blackboard.data.announcement.Announcement;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/**
 * The Interface {@code AnnouncementDbLoader} loads Announcement objects 
 * from the database.
 *
 */

public interface AnnouncementDbLoader extends Loader
{
  /**
   * Key under which the DB persistence manager registers this loader. Default.getInstance looks it
   * up by this exact string, so renaming it breaks that lookup. Most loads come in pairs: one form
   * uses the database connection passed in, and the other takes none. The limit overloads cap how
   * many announcements come back, and sortTop places sticky announcements at the head of the list.
   * The documented contract for getSystemLoginAnnouncements and loadByCreatorUserId is an empty
   * list when nothing matches.
   */
  final static String TYPE = "AnnouncementDbLoader";

  /**
   * Load the Announcement object matching an Id.
   * 
   * @param id     The Id of the Announcement to load.
   * @return BbObject The Announcement object matching the Id.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  Announcement loadById(Id id) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Load the Announcement object matching an Id.
   * 
   * @param id The Id of the blackboard.data.announcement to load.
   * @param connection The database connection to use.
   * @return BbObject The Announcement object matching the Id.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  Announcement loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  
  /**
   * Load all Announcement objects for the given announcement Type.
   * 
   * @param type  The Type of Announcement to load.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadByType(Announcement.Type type) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Load all Announcement objects for the given announcement Type.
   * 
   * @param type  The Type of Announcement to load.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadByType(Announcement.Type type, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available Announcement objects for the given announcement Type.
   * 
   * @param type  The Type of Announcement to load.
   * @param sortTop  All sticky announcements will be sorted at the top of the list.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByType(Announcement.Type type, boolean sortTop) throws KeyNotFoundException, PersistenceException;

  
  /**
   * Load all available Announcement objects for the given announcement Type.
   * 
   * @param type  The Type of Announcement to load.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByType(Announcement.Type type) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available Announcement objects for the given announcement Type.
   * 
   * @param type  The Type of Announcement to load.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByType(Announcement.Type type, Connection connection) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Load all available Announcement objects for the given announcement Type up to limit.
   * 
   * @param type  The Type of Announcement to load.
   * @param limit The maximum number of Announcements to return.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByType(Announcement.Type type, int limit) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available Announcement objects for the given announcement Type up to limit.
   * 
   * @param type The Type of Announcement to load.
   * @param limit The maximum number of Announcements to return.
   * @param autoRetire Determines whether retired Announcements should be automatically marked expired. 
   * @param connection The database connection to use.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByType(Announcement.Type type, int limit, boolean autoRetire, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all Announcement objects for the given Course Id.
   * 
   * @param  courseId     The Course Id of the Announcement to load.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  

  /**
   * Load all Announcement objects for the given Course Id.
   * 
   * @param courseId     The Course Id of the blackboard.data.announcement to load.
   * @param connection The database connection to use.
   * @return BbList An ordered list of Announcement objects of type.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadByCourseId(Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException;

  
  /**
   * Load all available system Announcement objects (where courseId is null).
   * 
   * @param  userId     The userId of the User.
   * @return BbList An ordered list of system Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available system Announcement objects (where courseId is null).
   * 
   * @param  userId     The userId of the User.
   * @return BbList An ordered list of system Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByUserId(Id userId, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available system Announcement objects (where courseId is null) up to limit.
   * 
   * @param  userId     The userId of the User.
   * @param limit The maximum number of Announcements to return.
   * @return BbList An ordered list of system Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByUserId(Id userId, int limit) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load all available system Announcement objects (where courseId is null) up to limit.
   * 
   * @param  userId     The userId of the User.
   * @param limit The maximum number of Announcements to return.
   * @param connection The database connection to use.
   * @return BbList An ordered list of system Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByUserId(Id userId, int limit, Connection connection) throws KeyNotFoundException, PersistenceException;

  
  /**
   * Load available Announcement objects of a given type and courseId up to limit.
   * 
   * @param courseId     The course Id of the Announcements.
   * @param userId       The user Id of the User.
   * @param limit        The maximum number of Announcements to return.
   * @param sortTop      All sticky announcements will be sorted at the top of the list.
   * @return BbList      An ordered list of Announcement objects of type and course.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByCourseIdAndUserId(Id courseId, Id userId, int limit, boolean sortTop) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load available Announcement objects of a given type and courseId up to limit.
   * 
   * @param courseId     The course Id of the Announcements.
   * @param userId       The user Id of the User.
   * @param limit        The maximum number of Announcements to return.
   * @param sortTop      All sticky announcements will be sorted at the top of the list.
   * @param connection   The database connection to use.
   * @return BbList      An ordered list of Announcement objects of type and course.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadAvailableByCourseIdAndUserId(Id courseId, Id userId, int limit, boolean sortTop, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load unavailable Announcement objects of a given user.
   * 
   * @param userId The user Id of the User.
   * @return BbList An ordered list of unavailable Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadUnavailableByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load unavailable Announcement objects of a given user up to limit.
   * 
   * @param userId The user Id of the User.
   * @param limit The maximum number of Announcements to return.
   * @return BbList An ordered list of unavailable Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadUnavailableByUserId(Id userId, int limit) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load unavailable Announcement objects of a given user up to limit.
   * 
   * @param userId The user Id of the User.
   * @param limit The maximum number of Announcements to return.
   * @param conn The database connection to use.
   * @return BbList An ordered list of unavailable Announcement objects.
   * @throws KeyNotFoundException if the Id value does not exist in the data source.
   *         PersistenceException if an underlying persistence error occurred.
   */
  BbList<Announcement> loadUnavailableByUserId(Id userId, int limit, Connection conn) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Load a list of Announcement objects that are displayed on the system login screen.
   * 
   * If no records are found, an empty list is returned.
   *  
   * @throws PersistenceException if an underlying persistence error occurred.
   */
  List<Announcement> getSystemLoginAnnouncements(int sortTop) throws PersistenceException;
  
  
  
  /**
   * Returns a list of Announcement objects by the creatorId.
   * 
   * If no records are found, returns an empty list.
   * 
   * @param creatorUserId    The Id of the Announcement creator. 
   * @return                 A list of Announcement objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Announcement> loadByCreatorUserId(Id creatorUserId) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Returns a list of Announcement objects by the creatorId.
   * 
   * If no records are found, returns an empty list.
   * 
   * @param creatorUserId    The Id of the Announcement creator. 
   * @param connection       The database connection to use.
   * @return                 A list of Announcement objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Announcement> loadByCreatorUserId(Id creatorUserId, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  
  /**
   * Returns a list of Announcement objects by the creatorId within a date range.
   * 
   * If no records are found, returns an empty list.
   * 
   * @param creatorUserId    The Id of the Announcement creator.
   * @param startDate        The beginning date of the date range.
   * @param endDate          The ending date of the date range.
   * @return                 A list of Announcement objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Announcement> loadByCreatorUserId(Id creatorUserId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Returns a list of Announcement objects by the creatorId within a date range.
   * 
   * If no records are found, returns an empty list.
   * 
   * @param creatorUserId    The Id of the Announcement creator.
   * @param startDate        The beginning date of the date range.
   * @param endDate          The ending date of the date range.
   * @param connection       The database connection to use.
   * @return                 A list of Announcement objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  List<Announcement> loadByCreatorUserId(Id creatorUserId, Calendar startDate, Calendar endDate, Connection connection) throws KeyNotFoundException, PersistenceException;
  
  
  

  /**
   * Default loader for AnnouncementDbLoader.
   *
   */
  public static final class Default
  {
    /**
     * Returns the loader registered under TYPE. It throws PersistenceException if the persistence
     * service cannot supply it.
     */
    public static AnnouncementDbLoader getInstance() throws PersistenceException
    {
      // Uses the database persistence manager specifically, so the loader returned reads from the
      // database.
      BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Whatever is registered under TYPE must implement this interface, or the cast throws
      // ClassCastException.
      return (AnnouncementDbLoader) persistenceManager.getLoader(TYPE);
    }
  }
  
}
