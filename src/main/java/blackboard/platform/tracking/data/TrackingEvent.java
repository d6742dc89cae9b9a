/*
 * Represents one tracked event as a set of named values held in the inherited _bbAttributes store,
 * where each getter and setter reads or writes a single key. The constructor seeds every key
 * first, so reads before any set find a default instead of a missing entry. Status is not stored
 * as the enum object but as an Integer code, converted on each read and write through
 * Status.getStatus and Status.getIntegerValue. Type and Status are closed sets of BbEnum
 * constants, and DATA_TYPE is the DataType that getDataType reports for this class.
 */
package blackboard.platform.tracking.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

public class TrackingEvent extends BbObject
{

  /**
   * Seeds every attribute key, using the same names as the TrackingEventDef constants: each Id
   * field starts as Id.UNSET_ID, the type, the strings and the timestamp start as null, the
   * session id starts at 0 and the status starts at SUCCESS.
   */
  public TrackingEvent()
  {
    _bbAttributes.setId("id", Id.UNSET_ID);
    _bbAttributes.setBbEnum("EventType", null);
    _bbAttributes.setString("EventData", null);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setId("ForumId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
    _bbAttributes.setString("InternalHandle", null);
    _bbAttributes.setString("Messages", null);
    // Stores the Integer code, not the enum: SUCCESS maps through getIntegerValue to 1.
    _bbAttributes.setInteger("Status", Status.getIntegerValue(Status.SUCCESS));
    _bbAttributes.setInteger("SessionId", new Integer(0));
    _bbAttributes.setCalendar("TimeStamp", null);
  }

  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum("EventType");
  }

  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum("EventType", eType);
  }

  public String getData()
  {
    return _bbAttributes.getSafeString("EventData");
  }

  public void setData(String strData)
  {
    _bbAttributes.setString("EventData", strData);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id iUserId)
  {
    _bbAttributes.setId("UserId", iUserId);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId("CourseId", iCourseId);
  }

  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id iContentId)
  {
    _bbAttributes.setId("ContentId", iContentId);
  }

  public Id getForumId()
  {
    return _bbAttributes.getSafeId("ForumId");
  }

  public void setForumId(Id iForumId)
  {
    _bbAttributes.setId("ForumId", iForumId);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id iGroupId)
  {
    _bbAttributes.setId("GroupId", iGroupId);
  }

  public String getInternalHandle()
  {
    return _bbAttributes.getSafeString("InternalHandle");
  }

  public void setInternalHandle(String strHandle)
  {
    _bbAttributes.setString("InternalHandle", strHandle);
  }

  public String getMessages()
  {
    return _bbAttributes.getSafeString("Messages");
  }

  public void setMessages(String strMessages)
  {
    _bbAttributes.setString("Messages", strMessages);
  }

  public Status getStatus()
  {
    // Decodes the stored Integer on every call: 1 gives SUCCESS and 0 gives FAILURE, while any
    // other stored value, such as 2, throws a RuntimeException reading "Invalid status value (2)".
    return Status.getStatus(_bbAttributes.getSafeInteger("Status"));
  }

  public void setStatus(Status status)
  {
    // Encodes before storing, so any argument that equals neither SUCCESS nor FAILURE, including
    // null, throws a RuntimeException here and leaves the stored code unchanged.
    _bbAttributes.setInteger("Status", Status.getIntegerValue(status));
  }

  public int getSessionId()
  {
    return _bbAttributes.getSafeInteger("SessionId").intValue();
  }

  public void setSessionId(int sessionId)
  {
    _bbAttributes.setInteger("SessionId", new Integer(sessionId));
  }

  public Calendar getTimestamp()
  {
    // Unlike the other getters this uses the plain getCalendar, and the constructor stores null,
    // so the result is null until setTimestamp is called.
    return _bbAttributes.getCalendar("TimeStamp");
  }

  public void setTimestamp(Calendar timestamp)
  {
    _bbAttributes.setCalendar("TimeStamp", timestamp);    
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Fixed set of event kinds: the private constructor allows only the constants declared below,
   * and getValues and fromExternalString hand this class to the generic BbEnum lookups.
   */
  public static class Type extends BbEnum
  {
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Type[] getValues()
    {
      return (Type [])BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }

    public static final Type PAGE_ACCESS = new Type("PAGE_ACCESS");
    public static final Type MODULE_ACCESS = new Type("MODULE_ACCESS");
    public static final Type LOGIN_ATTEMPT = new Type("LOGIN_ATTEMPT");
    public static final Type LOGOUT = new Type("LOGOUT");
    public static final Type SESSION_TIMEOUT = new Type("SESSION_TIMEOUT");
    public static final Type COURSE_ACCESS = new Type("COURSE_ACCESS");
    public static final Type CONTENT_ACCESS = new Type("CONTENT_ACCESS");
    public static final Type SESSION_INIT = new Type("SESSION_INIT");
    public static final Type TAB_ACCESS = new Type("TAB_ACCESS");
    public static final Type COMMAND_LINE_TOOL = new Type("COMMAND_LINE_TOOL");
    public static final Type STORED_PROCEDURE = new Type("STORED_PROCEDURE");
    public static final Type SCHEDULED_TASK = new Type("SCHEDULED_TASK");
  }

  /**
   * Outcome of an event, with a separate two-way mapping to the Integer codes kept in the "Status"
   * attribute.
   */
  public static class Status extends BbEnum
  {
    private Status(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * Compares on the constant's side, so a null argument falls through both checks to the
     * exception instead of failing with a NullPointerException.
     */
    public static Status getStatus(Integer statusValue)
    {
      if(SUCCESS_VALUE.equals(statusValue))
        return SUCCESS;
      if(FAILURE_VALUE.equals(statusValue))
        return FAILURE;
      else
        throw new RuntimeException("Invalid status value ("+statusValue+")");
    }

    public static Integer getIntegerValue(Status s)
    {
      if(SUCCESS.equals(s))
        return SUCCESS_VALUE;
      if(FAILURE.equals(s))
        return FAILURE_VALUE;
      else
        throw new RuntimeException("Invalid Status");
    }

    public static Status[] getValues()
    {
      return (Status [])BbEnum.getValues(Status.class);
    }

    public static Status fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Status) BbEnum.fromExternalString(externalString, Status.class);
    }

    public static final Status SUCCESS = new Status("SUCCESS");
    public static final Status FAILURE = new Status("FAILURE");

    /**
     * These codes are the stored form of the status: 1 means SUCCESS and 0 means FAILURE; changing
     * them alters how stored events decode.
     */
    private static final Integer SUCCESS_VALUE = new Integer(1);
    private static final Integer FAILURE_VALUE = new Integer(0);
  }

  public static final DataType DATA_TYPE = new DataType(TrackingEvent.class);

}
