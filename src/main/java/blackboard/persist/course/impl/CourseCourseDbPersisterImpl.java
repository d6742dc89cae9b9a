package blackboard.persist.course.impl;

import blackboard.data.course.CourseCourse;
import blackboard.persist.course.CourseCourseDbPersister;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;

/**
 * An implementation of the default persister class for the CourseCourse business object.
 */
public class CourseCourseDbPersisterImpl extends DefaultIdentifiableDbPersister<CourseCourse> implements CourseCourseDbPersister
{
  /**
   * All persistence behaviour is inherited; only the course_course map is supplied.
   */
  public CourseCourseDbPersisterImpl()
  {
    super(CourseCourseDbMap.MAP);
  }
}
