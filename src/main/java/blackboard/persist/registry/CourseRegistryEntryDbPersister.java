/*
 * Declares writes of course-scoped registry entries: save, delete by Id, and delete by key within
 * a course, each with and without a caller's Connection. Default is the DbPersisterFactory for the
 * implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of CourseRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface CourseRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "CourseRegistryEntryDbPersister";

  /**
   * Created once, when the interface initializes, from the interface class and TYPE.
   */
  public static final DbPersisterFactory<CourseRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(CourseRegistryEntryDbPersister.class, TYPE);

  public void persist(CourseRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(CourseRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes the entry for one key within one course, the same pair the loader's
   * loadByKeyAndCourseId takes.
   */
  public void deleteByKeyAndCourseId(String strKey, Id courseId) throws KeyNotFoundException, PersistenceException;
  public void deleteByKeyAndCourseId(String strKey, Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
