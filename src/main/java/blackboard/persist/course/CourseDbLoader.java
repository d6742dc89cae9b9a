/*
 * Declares the read side for Course records: single courses by id, course id, batch uid or the
 * system course, and lists by user, role, service level, data source, category, template or
 * search. Most reads come as a form without a connection, one taking the caller's connection, and
 * sometimes one with a bHeavy flag. Search and filter choices use SearchCriteria and
 * FilterCriteria from CourseDbLoaderImpl. The nested Default class finds the registered
 * implementation by TYPE.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseSearch;
import java.sql.Connection;
import java.util.List;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.persist.Loader;
import blackboard.persist.course.impl.CourseDbLoaderImpl.SearchCriteria;
import blackboard.persist.course.impl.CourseDbLoaderImpl.FilterCriteria;

/**
 * The CourseDbLoader API, as CourseDbLoaderImpl implements it.
 */
public interface CourseDbLoader extends Loader
{
  public static final String TYPE = "CourseDbLoader";

  /**
   * Without a Connection the implementation chooses the connection; a missing id raises
   * KeyNotFoundException.
   */
  public Course loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Course loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Here bHeavy follows the connection, the reverse of the avlrule loaders, which place it before
   * the connection.
   */
  public Course loadById(Id id, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Looks up by the course id string, not the Id key.
   */
  public Course loadByCourseId(String courseId) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseId(String courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes the same string as loadByCourseId but, by its name, ignores row status; the filtering
   * itself is in the implementation.
   */
  public Course loadByCourseIdIgnoreRowStatus(String courseId) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseIdIgnoreRowStatus(String courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public Course loadByCourseId(String courseId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a boolean and declares no checked exception, so it reports presence without throwing
   * KeyNotFoundException.
   */
  public boolean doesCourseIdExist(String courseId);
  public boolean doesCourseIdExist(String courseId, Connection con);
  /**
   * Returns a BbList of the courses found for the user.
   */
  public BbList<Course> loadByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserId(Id userId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Limits the user's courses to direct enrollments, per the method name; the rule is applied in
   * the implementation.
   */
  public BbList<Course> loadByUserIdAndDirectEnrollments(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndDirectEnrollments(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes several roles in one list and has no Connection overload, so the implementation always
   * picks the connection.
   */
  public BbList<Course> loadByServiceLevelAndRoles(Id userId, Course.ServiceLevel serviceLevel, List<CourseMembership.Role> roles) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters the user's courses by one membership role, in three overloads ending with bHeavy.
   */
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndCourseMembershipRole(Id userId, CourseMembership.Role role, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * A separate learner-focused list for the user, again with connection and bHeavy forms.
   */
  public BbList<Course> loadByUserIdForLearners(Id userId) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdForLearners(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdForLearners(Id userId, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Looks up by the course batch uid; the course id lookup above uses a different key.
   */
  public Course loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException;
  public Course loadByBatchUid(String batchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  public Course loadByBatchUid(String batchUid, Connection con, boolean bHeavy) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns the courses whose data source has the given batch uid, so one key can match many
   * courses.
   */
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByDataSourceBatchUid(String dsBatchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Loads every course; the connection form runs the same read on the caller's connection.
   */
  public BbList<Course> loadAllCourses() throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllCourses(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Filters all courses by service level only, with no user.
   */
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadAllByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Combines a user with a service level.
   */
  public BbList<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadByUserIdAndServiceLevel(Id userId, Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns the single system course; absence is reported through KeyNotFoundException.
   */
  public Course loadSystemCourse() throws KeyNotFoundException, PersistenceException;
  public Course loadSystemCourse(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Lists courses of one service level together with their instructors, by the method name.
   */
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel) throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadCourseAndInstructorListByServiceLevel(Course.ServiceLevel sLevel, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * searchBy and filterBy are CourseDbLoaderImpl enums, tying callers of this interface to that
   * class; this read has no Connection overload.
   */
  public List<Course> loadBySearchAndFilterCriteria(Course.ServiceLevel serviceLevel, SearchCriteria searchBy, FilterCriteria filterBy, String searchPhrase, Id userId) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns courses that are templates, in connection-free and connection forms.
   */
  public BbList<Course> loadTemplates() throws KeyNotFoundException, PersistenceException;
  public BbList<Course> loadTemplates(Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares only PersistenceException, so an empty search gives a list rather than
   * KeyNotFoundException.
   */
  public List<Course> loadByCourseSearch(CourseSearch search) throws PersistenceException;
  /**
   * Course and organisation categories use separate methods with the same shape, each returning a
   * BbList for the category id.
   */
  public BbList<Course> loadByCourseCategoryId(Id id) throws PersistenceException;
  public BbList<Course> loadByCourseCategoryId(Id id, Connection con) throws PersistenceException;
  public BbList<Course> loadByOrgCategoryId(Id id) throws PersistenceException;
  public BbList<Course> loadByOrgCategoryId(Id id, Connection con) throws PersistenceException;

  public static final class Default
  {
    /**
     * Fetches the manager on every call; if TYPE is bound to a different loader, the cast throws
     * ClassCastException.
     */
    public static CourseDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return ((CourseDbLoader) pm.getLoader(TYPE));
    }
  }
}
