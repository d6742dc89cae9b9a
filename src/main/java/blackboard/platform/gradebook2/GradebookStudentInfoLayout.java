/*
 * Describes one student-information column of a course's gradebook grid, persisted in
 * gb_student_info_layout with its attribute name, position and visibility. The attribute name is a
 * gradebook2 bundle key such as LAST_NAME. Three static maps, each built on first use, translate
 * that key to and from two-letter column ids and to user column access names. getDisplayName uses
 * these maps to choose where a column's label comes from.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.usercolumnaccess.UserColumnAccess;
import blackboard.data.usercolumnaccess.service.UserColumnAccessManagerFactory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.HashMap;
import java.util.Map;

@Table("gb_student_info_layout")
public class GradebookStudentInfoLayout extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GradebookStudentInfoLayout.class);

  public GradebookStudentInfoLayout()
  {
  }

  /**
   * These are the bundle keys stored in attribute_name; getDisplayName looks the last two up
   * directly in the gradebook2 bundle.
   */
  public static final String LAST_NAME = "instructor.spreadsheetAction.LastName";
  public static final String FIRST_NAME = "instructor.spreadsheetAction.firstName";
  public static final String USER_NAME = "instructor.spreadsheetAction.userName";
  public static final String STUDENT_ID = "instructor.spreadsheetAction.studentId";
  public static final String LAST_ACCESS_DATE = "instructor.spreadsheetAction.lastAccessDate";
  public static final String AVAILABILITY = "instructor.spreadsheetAction.availability";

  /**
   * Short ids paired one-to-one with the keys above by columnIdToAttributeName and
   * attributeNameToColumnId.
   */
  public static final String LAST_NAME_COLUMN_ID = "LN";
  public static final String FIRST_NAME_COLUMN_ID = "FN";
  public static final String USER_NAME_COLUMN_ID = "UN";
  public static final String STUDENT_ID_COLUMN_ID = "SI";
  public static final String LAST_ACCESS_DATE_COLUMN_ID = "LA";
  public static final String AVAILABILITY_COLUMN_ID = "AV";

  /**
   * Each field stays null until its first lookup. The lookup method fills a local map and only
   * then assigns it, so once the field is non-null it already holds every entry.
   */
  private static Map<String, String> columnIdToAttributeNameMap  = null;
  private static Map<String, String> attributeNameToColumnIdMap = null;
  private static Map<String, String> attributeNameToUCAColumnNameMap = null;

  private static String attributeNameToUCAColumnName(String attributeName)
    {
      if (null == attributeNameToUCAColumnNameMap)
      {
        // Only the four name and id keys are mapped, and USER_NAME maps to
        // UserColumnAccess.USER_ID. LAST_ACCESS_DATE and AVAILABILITY return null here, which
        // sends getDisplayName to the bundle instead.
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(FIRST_NAME, UserColumnAccess.FIRST_NAME);
        tempMap.put(LAST_NAME, UserColumnAccess.LAST_NAME);
        tempMap.put(USER_NAME, UserColumnAccess.USER_ID);
        tempMap.put(STUDENT_ID, UserColumnAccess.STUDENT_ID);
        attributeNameToUCAColumnNameMap = tempMap;
      }
      return attributeNameToUCAColumnNameMap.get(attributeName);
    }
  /**
   * Returns attribute name for column id
   *
   * @param columnId column Id string.
   * @return attribute string.
   */
  public static String columnIdToAttributeName(String columnId)
  {
    if (null == columnIdToAttributeNameMap)
    {
      Map<String, String> tempMap = new HashMap<String, String>();
      tempMap.put(LAST_NAME_COLUMN_ID, LAST_NAME);
      tempMap.put(FIRST_NAME_COLUMN_ID, FIRST_NAME);
      tempMap.put(USER_NAME_COLUMN_ID, USER_NAME);
      tempMap.put(STUDENT_ID_COLUMN_ID, STUDENT_ID);
      tempMap.put(LAST_ACCESS_DATE_COLUMN_ID, LAST_ACCESS_DATE);
      tempMap.put(AVAILABILITY_COLUMN_ID, AVAILABILITY);
      columnIdToAttributeNameMap = tempMap;
    }
    // For example, "LN" yields LAST_NAME's key, while an id not among the six, or null, yields
    // null because HashMap.get finds no entry.
    return columnIdToAttributeNameMap.get(columnId);
  }

  private static String attributeNameToColumnId(String attributeName)
  {
    if (null == attributeNameToColumnIdMap)
    {
      Map<String, String> tempMap = new HashMap<String, String>();
      tempMap.put(LAST_NAME, LAST_NAME_COLUMN_ID);
      tempMap.put(FIRST_NAME, FIRST_NAME_COLUMN_ID);
      tempMap.put(USER_NAME, USER_NAME_COLUMN_ID);
      tempMap.put(STUDENT_ID, STUDENT_ID_COLUMN_ID);
      tempMap.put(LAST_ACCESS_DATE, LAST_ACCESS_DATE_COLUMN_ID);
      tempMap.put(AVAILABILITY, AVAILABILITY_COLUMN_ID);
      attributeNameToColumnIdMap = tempMap;
    }
    return attributeNameToColumnIdMap.get(attributeName);
  }

  /**
   * Works as the inverse of columnIdToAttributeName: an attribute name of AVAILABILITY gives "AV",
   * while an unknown or null name gives null.
   */
  public String getColumnId()
  {
    return attributeNameToColumnId(_attributeName);
  }

  public Id getCourseId()
  {
    return _courseId;
  }
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }
  public int getPosition()
  {
    return _position;
  }
  public void setPosition(int position)
  {
    _position = position;
  }

  public boolean isVisible()
  {
    return _visible;
  }
  public void setVisible(boolean visible)
  {
    _visible = visible;
  }

  public String getAttributeName()
  {
    return _attributeName;
  }

  /**
   * For FIRST_NAME the label is the UserColumnAccessManagerFactory display text for
   * UserColumnAccess.FIRST_NAME. For LAST_ACCESS_DATE, which has no user column access name, the
   * attribute name itself is the key looked up in the gradebook2 bundle.
   */
  public String getDisplayName()
  {
    String ucaColumnName = attributeNameToUCAColumnName(_attributeName);
    if (ucaColumnName != null)
    {
      return UserColumnAccessManagerFactory.getInstance().getDisplayText(ucaColumnName);
    }
    return BundleManagerFactory.getInstance().getBundle("gradebook2").getString(_attributeName);
  }

  public void setAttributeName(String attributeName)
  {
    _attributeName = attributeName;
  }

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;

  /**
   * Holds a bundle key, not a label, and getColumnId and getDisplayName both rely on it matching
   * one of the six constants.
   */
  @Column( value = "attribute_name", multiByte = true)
  private String _attributeName;

  @Column("position")
  private int _position;

  @Column("visible_ind")
  private boolean _visible;
}
