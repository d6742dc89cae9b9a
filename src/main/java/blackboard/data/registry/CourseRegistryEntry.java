/*
 * A registry entry scoped to one course that adds the course id and a row status to the inherited
 * key and value. CourseRegistryUtil loads these entries by key and course id and persists them.
 */
package blackboard.data.registry;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * An entry of a course's registry (table course_registry).
 */
public class CourseRegistryEntry extends RegistryEntry
{
  public static final DataType DATA_TYPE = new DataType(CourseRegistryEntry.class);

  public CourseRegistryEntry()
  {
    super();
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    // A new entry starts with an unset course id and row status 0.
    _bbAttributes.setInteger("RowStatus", 0);
  }

  public CourseRegistryEntry(String key, String value)
  {
    // Calls this() first so the course id and row status defaults are in place before the key and
    // value are written.
    this();
    setKey(key);
    setValue(value);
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

  public void setCourseId(Id id)
  {
    _bbAttributes.setId("CourseId", id);
  }

  public int getRowStatus()
  {
    return _bbAttributes.getSafeInteger("RowStatus");
  }

  public void setRowStatus(int rowStatus)
  {
    _bbAttributes.setInteger("RowStatus", rowStatus);
  }
}
