/*
 * Holds one session archive as named attributes in the inherited _bbAttributes store: the id of
 * the session it came from, creation and end times, a title, a size in bytes and an availability
 * flag. The constructor seeds all six keys before any getter runs, and each getter and setter pair
 * reads and writes the same string key. DATA_TYPE identifies the class to the persistence layer
 * through getDataType.
 */
package blackboard.collab.data;

import java.util.Calendar;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A recorded archive of a virtual classroom session (collab_archive_descriptor).
 */
public class CollabArchiveDescriptor extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(CollabArchiveDescriptor.class);

  public CollabArchiveDescriptor()
  {
    super();
    // Starts as UNSET_ID, so a new descriptor is tied to no session until setCollabSessionId is
    // called.
    _bbAttributes.setId("CollabSessionId", Id.UNSET_ID);
    _bbAttributes.setCalendar("CreateDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setInteger("FileSizeBytes", 0);
    _bbAttributes.setBoolean("IsAvailable", false);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCollabSessionId()
  {
    return _bbAttributes.getSafeId("CollabSessionId");
  }

  public void setCollabSessionId(Id value)
  {
    _bbAttributes.setId("CollabSessionId", value);
  }

  public Calendar getCreateDate()
  {
    return _bbAttributes.getCalendar("CreateDate");
  }

  public void setCreateDate(Calendar value)
  {
    _bbAttributes.setCalendar("CreateDate", value);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar value)
  {
    _bbAttributes.setCalendar("EndDate", value);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  /**
   * The size is kept as an Integer, so an archive above Integer.MAX_VALUE (2147483647 bytes, about
   * 2 GiB) cannot be stored through the int setter.
   */
  public int getFileSizeBytes()
  {
    return _bbAttributes.getSafeInteger("FileSizeBytes").intValue();
  }

  public void setFileSizeBytes(int value)
  {
    _bbAttributes.setInteger("FileSizeBytes", value);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable").booleanValue();
  }

  public void setIsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsAvailable", value);
  }
}
