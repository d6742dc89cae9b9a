/*
 * Keeps a classroom session's title, schedule, visibility and the keys of its related records as
 * named attributes in the inherited _bbAttributes store. The constructor seeds nine keys: the
 * title and the start and end times as null, availability and the archive flag as false, and the
 * tool type, course, group and server ids as UNSET_ID. Each getter then reads the key its setter
 * writes. The related records are referred to by id only; no related object is held. DATA_TYPE
 * names the class to the persistence layer through getDataType.
 */
package blackboard.collab.data;

import java.util.Calendar;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A scheduled virtual classroom session of a course or group (collab_session); HasArchives is set by the loader.
 */
public class CollabSession extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CollabSession.class);

  public CollabSession()
  {
    super();
    _bbAttributes.setString("Title", null);
    // The setters store whatever Calendar they are given, null included, and no check relates
    // EndDate to StartDate.
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setBoolean("IsAvailable", false);
    _bbAttributes.setId("ToolTypeId", Id.UNSET_ID);
    // CourseId and GroupId are separate keys seeded alike; nothing in this class requires exactly
    // one of them to be set.
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
    _bbAttributes.setId("VcServerId", Id.UNSET_ID);
    // A plain stored flag: setHasArchives writes only this attribute and does not look at any
    // archive records.
    _bbAttributes.setBoolean("HasArchives", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar("StartDate");
  }

  public void setStartDate(Calendar value)
  {
    _bbAttributes.setCalendar("StartDate", value);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar value)
  {
    _bbAttributes.setCalendar("EndDate", value);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable").booleanValue();
  }

  public void setIsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsAvailable", value);
  }

  public Id getToolTypeId()
  {
    return _bbAttributes.getSafeId("ToolTypeId");
  }

  public void setToolTypeId(Id value)
  {
    _bbAttributes.setId("ToolTypeId", value);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id value)
  {
    _bbAttributes.setId("CourseId", value);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id value)
  {
    _bbAttributes.setId("GroupId", value);
  }

  public Id getVcServerId()
  {
    return _bbAttributes.getSafeId("VcServerId");
  }

  public void setVcServerId(Id value)
  {
    _bbAttributes.setId("VcServerId", value);
  }

  public boolean getHasArchives()
  {
    return _bbAttributes.getSafeBoolean("HasArchives").booleanValue();
  }

  public void setHasArchives(boolean value)
  {
    _bbAttributes.setBoolean("HasArchives", value);
  }
}
