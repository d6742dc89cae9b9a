/*
 * Declares read access to CourseToc records by Id, by content Id, by course, by course plus
 * internal handle or label, and by a course's entry point. The implementation is fetched from the
 * database persistence manager under TYPE. Most lookups also have a variant that takes a
 * caller-supplied JDBC Connection.
 */
package blackboard.persist.navigation;

import blackboard.base.BbList;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface CourseTocDbLoader extends Loader
{
  public static final String TYPE = "CourseTocDbLoader";

  CourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException;

  CourseToc loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  CourseToc loadByContentId(Id id) throws KeyNotFoundException, PersistenceException;

  CourseToc loadByContentId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the platform's BbList type, where the other list queries here return java.util.List.
   */
  BbList<CourseToc> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  BbList<CourseToc> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * This is the only query that also takes a user Id, and the only one declared solely with a
   * Connection argument.
   */
  List<CourseToc> loadAvailableByCourseId(Id courseId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * An internal handle returns a list of entries for one course, while a label selects a single
   * CourseToc.
   */
  List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle) throws KeyNotFoundException, PersistenceException;

  List<CourseToc> loadByCourseIdAndInternalHandle(Id courseId, String internalHandle, Connection con) throws KeyNotFoundException, PersistenceException;

  CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel) throws KeyNotFoundException, PersistenceException;

  CourseToc loadByCourseIdAndLabel(Id courseId, String strLabel, Connection con) throws KeyNotFoundException, PersistenceException;

  CourseToc loadEntryPointByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  CourseToc loadEntryPointByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseTocDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup and cast run again on each call.
      return (CourseTocDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
