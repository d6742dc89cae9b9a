/*
 * Declares how CourseMembership records are saved and deleted: a save, a delete by membership id,
 * and a delete by course id. Each comes in a form that also takes a java.sql.Connection.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persists and deletes course memberships (table course_users).
 */
public interface CourseMembershipDbPersister extends Persister
{
  public static final String TYPE = "CourseMembershipDbPersister";

  /**
   * Factory built from this interface class and TYPE. Unlike CourseMembershipDbLoader, which uses
   * a nested Default class, here Default is a field.
   */
  public static final DbPersisterFactory<CourseMembershipDbPersister> Default = DbPersisterFactory.newInstance(CourseMembershipDbPersister.class, TYPE);

  public void persist(CourseMembership membership) throws ValidationException, PersistenceException;

  public void persist(CourseMembership membership, Connection con) throws ValidationException, PersistenceException;

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Delete every membership of a course.
   */
  public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  /**
   * The one-argument form delegates here with a null Connection in
   * CourseMembershipDbPersisterImpl.
   */
  public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
