/*
 * Declares the read operations for virtual classroom sessions and a static lookup of the
 * implementation. Callers get an instance through Default.getInstance, which asks the database
 * persistence manager for the loader registered under TYPE, and then call one of the load methods.
 * Each query comes as a pair of overloads; the second adds a java.sql.Connection argument.
 * Sessions can be fetched by id, by course or by group. The course and group queries can be
 * narrowed by availability, a search phrase and a filter, and the course queries also by tool
 * type. The nested enums name the search fields and filter choices that those methods take.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface CollabSessionDbLoader extends Loader
{
  /**
   * Key that getInstance passes to the persistence manager's getLoader.
   */
  public static final String TYPE = "CollabSessionDbLoader";

  public CollabSession loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public CollabSession loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The course queries differ in what the signature lets the caller choose. loadByCourseId takes
   * an availability flag. loadAvailableByCourseId fixes availability by its name and takes a
   * boolean called heavy instead. loadAllByCourseId takes neither.
   */
  public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadAllByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadAllByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * searchBy picks which field searchPhrase is compared with: TITLE, START_DATE or END_DATE. The
   * phrase is a String even for the date fields, so how a date phrase is read is up to the
   * implementation.
   */
  public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Adds a FilterCriteria on top of the search. The methods ending in AndFilterCriteria are the
   * only ones in this interface that take one, and each takes a single value, so one call cannot
   * combine filters.
   */
  public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria (Id courseId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria (Id courseId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Group counterparts of the course queries, keyed by a group id instead of a course id, with the
   * same availability flag and the same search and filter variants.
   */
  public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria (Id groupId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly) throws KeyNotFoundException, PersistenceException;
  public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria (Id groupId, FilterCriteria filterBy, SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con) throws KeyNotFoundException, PersistenceException;

  /** The field a session search matches the search phrase against. */
  public enum SearchCriteria
  {
    /**
     * Constants get their ordinal() from their order. Reordering them, or inserting one before the
     * end, shifts the ordinal of every value after it for any code that stores or compares
     * ordinals.
     */
    TITLE, START_DATE, END_DATE
  }

  /** The sessions a listing keeps. */
  public enum FilterCriteria
  {
    AVAILABLE, FUTURE_AVAILABLE, HAS_ARCHIVES
  }

  public static final class Default
  {
    /**
     * Resolves the implementation on every call through PersistenceServiceFactory's database
     * persistence manager. The cast throws ClassCastException if the object registered under TYPE
     * is not a CollabSessionDbLoader.
     */
    public static CollabSessionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabSessionDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
