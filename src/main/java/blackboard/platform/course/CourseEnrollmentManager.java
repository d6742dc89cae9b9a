package blackboard.platform.course;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;
import java.util.Set;

/**
 * Access users data objects for the display of role-based
 * user information in a course.
 * 
 *
 */
public interface CourseEnrollmentManager
{
  /**
   * Loads the user ids enrolled in a course with the given role
   * 
   * @param courseId unique course id for the enrollment
   * @param role enrolled role for the users
   * @return set of the user id objects for the given role
   * @throws PersistenceException on database error
   */
  public Set<Id> loadUserIdsByCourseIdAndRole(Id courseId, CourseMembership.Role role) throws PersistenceException;
  
  /**
   * Loads the user ids enrolled in a course with any of the given roles
   * 
   * @param courseId unique course id for the enrollment
   * @param roles enrolled roles for the users
   * @return set of the user id objects for the given roles
   * @throws PersistenceException on database error
   */
  public Set<Id> loadUserIdsByCourseIdAndRolesList(Id courseId, List<CourseMembership.Role> roles) throws PersistenceException;
  
  /**
   * Loads the ids of all users enrolled in a course
   * 
   * @param courseId unique course id for the enrollment
   * @return set of the user id objects for the given course
   * @throws PersistenceException on database error
   */
  public Set<Id> loadAllUserIdsByCourseId(Id courseId) throws PersistenceException;
  
  /**
   * Persists a new course membership for the given user
   * 
   * @param courseId unique course id for the enrollment
   * @param userId unique user id for the enrollment
   * @param available availability of the enrollment
   * @param dataSourceId unique dataSource id for the enrollment
   * @return the id of the course membership persisted into the database
   * @throws PersistenceException on database error
   */
  public Id addCourseEnrollment(Id courseId, Id userId, boolean available, String dataSourceId) throws PersistenceException;

  /**
   * Persists a new course membership for the given user
   * 
   * @param courseId unique course id for the enrollment
   * @param userId unique user id for the enrollment
   * @param available availability of the enrollment
   * @param role course role for the enrollment
   * @return the id of the course membership persisted into the database
   * @throws PersistenceException on database error
   */
  public Id addCourseEnrollment(Id courseId, Id userId, boolean available, CourseMembership.Role role) throws PersistenceException;
  
  /**
   * Deletes all course memberships for the given course
   * 
   * @param courseId unique course id for the deleted course
   * @throws PersistenceException on database error
   */
  public void deleteByCourseId(Id courseId)  throws PersistenceException;
}
