/*
 * Declares the lookups that fetch GradeRecord lists for one ReportingPeriod, keyed by a single
 * Course, a list of courses or a source key string. Each lookup comes in up to three shapes: one
 * that returns a List, one that runs on a caller-supplied Connection, and one that writes to an
 * OutputStream instead of returning. The shared Default instance is built by DbLoaderFactory from
 * this interface class and TYPE.
 */
package blackboard.persist.gradebook;

import blackboard.data.course.Course;
import blackboard.data.gradebook.GradeRecord;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.List;

public interface GradeRecordDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "GradeRecordDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<GradeRecordDbLoader> Default = DbLoaderFactory.newInstance(GradeRecordDbLoader.class,
                                                                                                TYPE);

  /**
   * Both single-course forms declare KeyNotFoundException, while the course-list forms below
   * declare only PersistenceException.
   */
  public List<GradeRecord> loadByCourse(ReportingPeriod period, Course course)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Same lookup as above, run on the Connection the caller passes in.
   */
  public List<GradeRecord> loadByCourse(ReportingPeriod period, Course course, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a whole list of courses for the same period and hands back a single List for all of
   * them.
   */
  public List<GradeRecord> loadByCourseList(ReportingPeriod period, List<Course> courses)
    throws PersistenceException;

  public List<GradeRecord> loadByCourseList(ReportingPeriod period, List<Course> courses, Connection con)
    throws PersistenceException;

  public List<GradeRecord> loadBySourceKey(ReportingPeriod period, String source_key)
    throws KeyNotFoundException, PersistenceException;

  public List<GradeRecord> loadBySourceKey(ReportingPeriod period, String source_key, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Streaming form that returns nothing and writes its output to out instead, which is why it also
   * declares IOException; none of the three stream forms has a Connection overload.
   */
  public void loadByCourse(ReportingPeriod period, Course course, OutputStream out)
    throws IOException, KeyNotFoundException, PersistenceException;

  public void loadByCourseList(ReportingPeriod period, List<Course> courses, OutputStream out)
    throws IOException, PersistenceException;

  public void loadBySourceKey(ReportingPeriod period, String source_key, OutputStream out)
    throws IOException, KeyNotFoundException, PersistenceException;

}
