package blackboard.data.navigation;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A navigation item as set for one course: which course it belongs to and whether it is enabled
 * there.
 */
public class CourseNavigationItem extends NavigationItem
{
  public static final DataType DATA_TYPE = new DataType(CourseNavigationItem.class);

  public CourseNavigationItem()
  {
    // These are added to the attributes of NavigationItem. The course starts unset and the item
    // disabled, so a new item is off in its course until enabled.
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsEnabled", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean isEnabled)
  {
    _bbAttributes.setBoolean("IsEnabled", isEnabled);
  }
}
