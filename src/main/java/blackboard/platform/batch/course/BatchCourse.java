package blackboard.platform.batch.course;

import blackboard.data.course.Course;
import blackboard.persist.DataType;

/**
 * A course read from a row of a batch file.
 */
public class BatchCourse extends Course
{
  /**
   * Its own data type, distinct from Course's, so BatchOptions can name it.
   */
  public static final DataType DATA_TYPE = new DataType(BatchCourse.class);
}
