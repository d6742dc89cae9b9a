/*
 * Binds course batch rows to the course loader and persister: a row's key column is read as a
 * course id, and that id is used to look up, save or delete the course. The base class supplies
 * _loader, _persister and getKeyColumnId.
 */
package blackboard.platform.batch.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.helper.BaseEntityHelper;

/**
 * Batch files of courses, one course a row, found by their course id; the columns are the course's attribute
 * definitions.
 */
public class BatchCourseEntityHelper extends BaseEntityHelper<CourseDbLoader, CourseDbPersister>
{
  public BatchCourseEntityHelper()
  {
    super(Course.class);
  }

  public String getUniqueAttributeKey()
  {
    // This is the attribute key that serves as the row's key column, and load reads its value
    // through getKeyColumnId.
    return "CourseId";
  }

  public Object load(String[] line, Object extras) throws KeyNotFoundException, PersistenceException
  {
    return _loader.loadByCourseId(getKeyColumnId(line));
  }

  public BatchSuccess persist(Object target, Object extras) throws PersistenceException, ValidationException
  {
    _persister.persist((Course) target);
    // The method returns null instead of a BatchSuccess.
    return null;
  }

  public BatchSuccess remove(String[] line, Object extras) throws PersistenceException
  {
    // The course is loaded first to get its Id, so a row whose course id finds no course fails
    // with the loader's exception before anything is deleted.
    _persister.deleteById(((Course) load(line, extras)).getId());
    return null;
  }
}
