/*
 * Declares the persister for CourseCourse links as an IdentifiableDbPersister, whose generic
 * contract supplies the save and delete methods. A static factory replaces the nested Default
 * class used by other persisters here.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseCourse;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;

/**
 * Persists and deletes the parent/child course links (table course_course).
 */
public interface CourseCourseDbPersister extends IdentifiableDbPersister<CourseCourse>
{
  public static final String TYPE = "CourseCourseDbPersister";

  /**
   * Default is a field, not a nested class: callers obtain the persister through this factory,
   * built from the interface class and TYPE.
   */
  public static final DbPersisterFactory<CourseCourseDbPersister> Default = DbPersisterFactory.newInstance(CourseCourseDbPersister.class, TYPE);
}
