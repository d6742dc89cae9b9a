package blackboard.data.category;

import blackboard.persist.DataType;

/**
 * <p>The BbCourseCategory class defines the course category functionality.</p>
 * 
 */
public class BbCourseCategory extends BbAdminCategory
{
  /**
   * The data type of this object.
   */
  public static final DataType DATA_TYPE = new DataType(BbCourseCategory.class);

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    // This data type is the only thing that separates a course category from an organization
    // category.
    return BbCourseCategory.DATA_TYPE;
  }
}
