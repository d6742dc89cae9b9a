/*
 * Attribute-map keys for CourseCourse, which stores a parent course Id and a child course Id.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

public interface CourseCourseDef extends BbObjectDef
{
  public static final String PARENT_COURSE_ID = "ParentCourseId";
  public static final String CHILD_COURSE_ID = "ChildCourseId";
  public static final String ROW_STATUS = "RowStatus";
  public static final String DATA_SOURCE_ID = "DataSourceId";
}
