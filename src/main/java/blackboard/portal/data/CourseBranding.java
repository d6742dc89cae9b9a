/*
 * Holds a brand's course navigation image as three string attributes, source, link and name. Each
 * is null until set and is read and written through _bbAttributes.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

/**
 * The course navigation image of a brand (a row of course_brands).
 */
public class CourseBranding extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CourseBranding.class);

  public CourseBranding()
  {
    // All three image fields start null.
    super();
    _bbAttributes.setString("CourseImageNavSrc", null);
    _bbAttributes.setString("CourseImageNavLink", null);
    _bbAttributes.setString("CourseImageNavName", null);
  }

  public String getCourseImageNavSrc()
  {
    return _bbAttributes.getString("CourseImageNavSrc");
  }

  public void setCourseImageNavSrc(String value)
  {
    _bbAttributes.setString("CourseImageNavSrc", value);
  }

  public String getCourseImageNavLink()
  {
    return _bbAttributes.getString("CourseImageNavLink");
  }

  public void setCourseImageNavLink(String value)
  {
    _bbAttributes.setString("CourseImageNavLink", value);
  }

  public String getCourseImageNavName()
  {
    return _bbAttributes.getString("CourseImageNavName");
  }

  public void setCourseImageNavName(String value)
  {
    _bbAttributes.setString("CourseImageNavName", value);
  }

  @Override
  public DataType getDataType()
  {
    // The shared DataType built from this class.
    return DATA_TYPE;
  }
}
