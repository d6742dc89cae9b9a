/*
 * Declares reads of course-scoped registry entries: one by Id, one by key within a course, or a
 * course's whole Registry, each with a Connection overload. Default is the DbLoaderFactory for the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import java.sql.Connection;

/**
 * Loader of CourseRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface CourseRegistryEntryDbLoader extends Loader
{
  public static final String TYPE = "CourseRegistryEntryDbLoader";

  /**
   * Built once, at interface initialization, from the interface class and TYPE.
   */
  public static final DbLoaderFactory<CourseRegistryEntryDbLoader> Default = DbLoaderFactory.newInstance(CourseRegistryEntryDbLoader.class, TYPE);

  public CourseRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public CourseRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * A key is looked up within one course, so the course Id is needed alongside it, and the result
   * is one entry.
   */
  public CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId) throws KeyNotFoundException, PersistenceException;
  public CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a Registry for one course rather than a list of entries.
   */
  public Registry loadRegistryByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public Registry loadRegistryByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
