package blackboard.data.category;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A category membership whose item is a course, stored under COURSE_ID.
 */
public class BbCourseCategoryMembership extends BbCategoryMembership {
  
  /**
   * The data type of this object.
   */
  public static final DataType DATA_TYPE = new DataType(BbCourseCategoryMembership.class);

  public BbCourseCategoryMembership()
  {
    // The course id starts unset, so getCourseId returns Id.UNSET_ID until it is set.
    _bbAttributes.setId(BbCategoryMembershipDef.COURSE_ID, Id.UNSET_ID);
  }

  /**
   * Sets the current course id
   * @param crsId The course id after setting.
   */
  public void setCourseId(Id crsId)
  {
    _bbAttributes.setId(BbCategoryMembershipDef.COURSE_ID, crsId);
  }

  /**
   * Gets the current course id.
   * @return The course id after getting.
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(BbCategoryMembershipDef.COURSE_ID);
  }

  /*(non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
