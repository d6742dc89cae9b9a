package blackboard.data.category;

import blackboard.persist.DataType;

public class BbOrganizationCategory extends BbAdminCategory
{
  /**
   * The data type of this object.
   */
  public static final DataType DATA_TYPE = new DataType(BbOrganizationCategory.class);

  /* (non-Javadoc)
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    // Its own data type is the only thing separating this class from BbCourseCategory.
    return DATA_TYPE;
  }
}
