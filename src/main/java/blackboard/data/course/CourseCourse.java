package blackboard.data.course;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The CourseCourse class defines the properties of the CourseCourses.
 */

public class CourseCourse extends BbObject
{
  /** The data type for an CourseCourse. */
  public static final DataType DATA_TYPE = new DataType(CourseCourse.class);

  //////////////////////////////////////////////////////////////////////////
  //	Constructor
  //////////////////////////////////////////////////////////////////////////

  /**
   * Constructor that initializes property map with empty values
   */
  public CourseCourse()
  {
    // All ids start as UNSET_ID and the row status starts at 0. There is no accessor for row
    // status.
    _bbAttributes.setId(CourseCourseDef.PARENT_COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setId(CourseCourseDef.CHILD_COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setId(CourseCourseDef.DATA_SOURCE_ID, Id.UNSET_ID);
    _bbAttributes.setInteger(CourseCourseDef.ROW_STATUS, 0);

  }


  ///////////////////////////////////////////////////////////////////////
  // getter/setter methods
  ///////////////////////////////////////////////////////////////////////

  /**
   * Gets the value of the Parent Course Id.
   *
   * @return the parent Courseid
   */
  public Id getParentCourseId()
  {

    return (_bbAttributes.getSafeId(CourseCourseDef.PARENT_COURSE_ID));
  }

  /**
   * This is the course in the link that is listed as the child of the parent course.
   */
  public Id getChildCourseId()
  {

    return (_bbAttributes.getSafeId(CourseCourseDef.CHILD_COURSE_ID));
  }

  public Id getDataSourceId()
  {
    return (_bbAttributes.getSafeId(CourseCourseDef.DATA_SOURCE_ID));
  }


  public void setParentCourseId(Id parentCourseId)
  {
    _bbAttributes.setId(CourseCourseDef.PARENT_COURSE_ID, parentCourseId);
  }

  public void setChildCourseId(Id childCourseId)
  {
    _bbAttributes.setId(CourseCourseDef.CHILD_COURSE_ID, childCourseId);
  }

  public void setDataSourceId(Id dataSourceId)
  {
    _bbAttributes.setId(CourseCourseDef.DATA_SOURCE_ID, dataSourceId);
  }

  /////////////////////////////////////////////////////////////////////////
  // Overridden Template methods
  /////////////////////////////////////////////////////////////////////////

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
