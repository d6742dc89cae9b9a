/*
 * Declares how Course objects are saved and deleted: each save and each delete comes as a pair,
 * one taking only the course or id and one also taking a java.sql.Connection.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persists and deletes courses and organizations (table course_main).
 */
public interface CourseDbPersister extends Persister
{
  public static final String TYPE = "CourseDbPersister";

  /**
   * Factory built from this interface class and TYPE, through which callers get the implementation
   * of this interface.
   */
  public static final DbPersisterFactory<CourseDbPersister> Default = DbPersisterFactory.newInstance(CourseDbPersister.class, TYPE);

  public void persist(Course course) throws ValidationException, PersistenceException;

  public void persist(Course course, Connection con) throws ValidationException, PersistenceException;

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
