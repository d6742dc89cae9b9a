/*
 * Declares the read side for CourseRole records: lookups by Id, by string identifier, by
 * CourseMembership.Role and by entitlement string, plus several whole-set listings such as
 * instructor, org, course, removable and custom roles. Most single lookups come in two forms, one
 * taking a java.sql.Connection supplied by the caller and one without. The Default field holds a
 * factory typed to this interface.
 */
package blackboard.platform.security.persist;

import blackboard.data.course.CourseMembership;
import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseRole;

import java.sql.Connection;
import java.util.List;

public interface CourseRoleDbLoader extends CachingLoader
{
  public static final String TYPE = "CourseRoleDbLoader";
  /**
   * Default is built once, when the interface is initialised, by passing this interface's class
   * and the TYPE string to DbLoaderFactory.newInstance, so TYPE and Default stay paired.
   */
  public static final DbLoaderFactory<CourseRoleDbLoader> Default = DbLoaderFactory.newInstance(CourseRoleDbLoader.class,TYPE);

  CourseRole loadById(Id id) throws KeyNotFoundException, PersistenceException;

  CourseRole loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other list loaders, loadByIds declares KeyNotFoundException, and it has no
   * Connection overload.
   */
  List<CourseRole> loadByIds(List<Id> ids) throws KeyNotFoundException, PersistenceException;

  CourseRole loadByIdentifier(String identifier) throws KeyNotFoundException, PersistenceException;

  CourseRole loadByIdentifier(String identifier, Connection conn) throws KeyNotFoundException, PersistenceException;

  CourseRole loadByCourseRole(CourseMembership.Role coRole) throws KeyNotFoundException, PersistenceException;

  CourseRole loadByCourseRole(CourseMembership.Role coRole, Connection conn) throws KeyNotFoundException, PersistenceException;

  List<CourseRole> loadWithEntitlement(String entitlement) throws PersistenceException;

  List<CourseRole> loadWithEntitlement(String entitlement, Connection conn) throws PersistenceException;

  List<CourseRole> loadAll() throws PersistenceException;

  List<CourseRole> loadAll(Connection conn) throws PersistenceException;

  List<CourseRole> loadAllInstructorRoles() throws PersistenceException;

  List<CourseRole> loadAllOrgs() throws PersistenceException;

  List<CourseRole> loadAllCourses() throws PersistenceException;

  List<CourseRole> loadRemovable() throws PersistenceException;

  List<CourseRole> loadAllCustomOrgRoles() throws PersistenceException;

  List<CourseRole> loadAllCustomCourseRoles() throws PersistenceException;

}
