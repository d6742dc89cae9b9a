package blackboard.persist.calendar;

import blackboard.data.ValidationException;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * This interface defines all persistence-related write methods to be used for the persisting of
 * CalendarEntry objects.
 * 
 */
public interface CalendarEntryDbPersister extends Persister {
  /** the unique identifier for this <code>DbPersister</code> object */
  public static final String TYPE = "CalendarEntryDbPersister";

  /**
   * Registry lookup for the persister, matching CalendarEntryDbLoader.Default.
   */
  public static final class Default {
    /**
     * Returns the handle to the <code>CalendarEntryDbPersister</code>
     * 
     * @return CalendarEntryDbPersister handle
     * @throws PersistenceException
     */
    public static CalendarEntryDbPersister getInstance() throws PersistenceException {
      // The manager is looked up on every call; nothing is cached here.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      // If whatever is registered under TYPE is not a CalendarEntryDbPersister, this cast throws
      // ClassCastException.
      return (CalendarEntryDbPersister) pm.getPersister(TYPE);
    }
  }

  /**
   * Persists a calendar entry object
   * 
   * @param calendarEntry
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(CalendarEntry calendarEntry) throws ValidationException, PersistenceException;

  /**
   * Persists a calendar entry object
   * 
   * @param calendarEntry
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(CalendarEntry calendarEntry, Connection connection) throws ValidationException,
      PersistenceException;

  /**
   * Deletes a row with the given id.
   * 
   * @param id
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a row with the given id.
   * 
   * @param id
   */
  void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

}
