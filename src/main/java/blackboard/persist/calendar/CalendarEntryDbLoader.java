package blackboard.persist.calendar;

import blackboard.base.BbList;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.Calendar;

/**
 * This interface defines all persistence-related read methods to be used for the loading of
 * CalendarEntry objects.
 * 
 */
public interface CalendarEntryDbLoader extends Loader
{
  /** the unique identifier for this <code>DbLoader</code> object */
  public static final String TYPE = "CalendarEntryDbLoader";

  /**
   * Every loader method has an overload taking a Connection, so it can run on a connection the
   * caller already holds. The date-range variants take both a start and an end Calendar. Methods
   * returning lists still declare KeyNotFoundException alongside PersistenceException, so callers
   * must handle both.
   */
  public static final class Default
  {
    /**
     * Returns the handle to the <code>CalendarEntryDbLoader</code>
     * 
     * @return CalendarEntryDbLoader handle
     * @throws PersistenceException
     */
    public static CalendarEntryDbLoader getInstance() throws PersistenceException
    {
      // The database persistence manager is looked up on every call; nothing is cached in this
      // class.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // TYPE is the registry key the loader is found by. If whatever is registered under it is not
      // a CalendarEntryDbLoader, this cast throws ClassCastException.
      return (CalendarEntryDbLoader) pm.getLoader(TYPE);
    }
  }

  /**
   * Loads by id
   * 
   * @param id
   * @return CalendarEntry
   * @throws KeyNotFoundException
   *           if the record is not found
   * @throws PersistenceException
   */
  public CalendarEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads by id
   * 
   * @param id
   * @return CalendarEntry
   * @throws KeyNotFoundException
   *           if the record is not found
   * @throws PersistenceException
   */
  public CalendarEntry loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /** Load all of the calendar entries by type */
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type type) throws KeyNotFoundException, PersistenceException;

  /** Load all of the calendar entries by type */
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads calendar entries of the given type within the date range.
   */
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads calendar entries of the given type within the date range.
   */
  public BbList<CalendarEntry> loadByType(CalendarEntry.Type type, Calendar startDate, Calendar endDate,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by course id. */
  public BbList<CalendarEntry> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by course id. */
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Connection connection) throws KeyNotFoundException,
      PersistenceException;

  /** Load a list of calendar entries by course id. */
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by course id. */
  public BbList<CalendarEntry> loadByCourseId(Id courseId, Calendar startDate, Calendar endDate,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by creator user id. */
  public BbList<CalendarEntry> loadByCreatorUserId(Id creatorUserId) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by creator user id. */
  public BbList<CalendarEntry> loadByCreatorUserId(Id creatorUserId, Calendar startDate, Calendar endDate,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by creator user id. */
  public BbList<CalendarEntry> loadByCreatorUserId(Id creatorUserId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by user id. */
  public BbList<CalendarEntry> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by user id. */
  public BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by user id. */
  public BbList<CalendarEntry> loadByUserId(Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by user id. */
  public BbList<CalendarEntry> loadByUserId(Id userId, Connection connection) throws KeyNotFoundException,
      PersistenceException;

  /** Load a list of calendar entries by course id and user id. */
  public BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of calendar entries by course id and user id. */
  public BbList<CalendarEntry> loadByCourseIdAndUserId(Id courseId, Id userId, Calendar startDate, Calendar endDate,
      Connection connection) throws KeyNotFoundException, PersistenceException;

  /** Load a list of personal calendar entries by user id. */
  public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate)
      throws KeyNotFoundException, PersistenceException;

  /** Load a list of personal calendar entries by user id. */
  public BbList<CalendarEntry> loadPersonalByUserId(Id userId, Calendar startDate, Calendar endDate,
      Connection connection) throws KeyNotFoundException, PersistenceException;
}
