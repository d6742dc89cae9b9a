/*
 * Keeps a forum's fields in the attribute store, except the ForumProperties object, which sits in
 * a plain field outside it. getIsAvailableWithinDateRestrictions combines the availability flag
 * with the optional start and end dates, checked against the current time. The date keys are
 * lower-case startDate and endDate, unlike the capitalised keys used for the other fields, and
 * must be spelled exactly as written.
 */
package blackboard.data.discussionboard;

import java.util.Calendar;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A forum of a discussion board conference (forum_main). The attribute names are the ForumDbMap
 * property names; Status and Properties are filled by the loaders and managers.
 */
public class Forum extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Forum.class);

  /**
   * Outside the attribute store, so it is reached only through getProperties and setProperties; it
   * starts null.
   */
  private ForumProperties _properties;

  public Forum()
  {
    super();
    _bbAttributes.setId("ConferenceId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setFormattedText("Description", new FormattedText());
    // Starts at -1 rather than 0, so an unset position can be told apart from 0.
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setBoolean("IsAvailable", true);
    _bbAttributes.setCalendar("startDate", null);
    _bbAttributes.setCalendar("endDate", null);
    _bbAttributes.setBbObject("Status", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getConferenceId()
  {
    return _bbAttributes.getSafeId("ConferenceId");
  }

  public void setConferenceId(Id conferenceId)
  {
    _bbAttributes.setId("ConferenceId", conferenceId);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String title)
  {
    _bbAttributes.setString("Title", title);
  }

  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText("Description");
  }

  public void setDescription(FormattedText description)
  {
    _bbAttributes.setFormattedText("Description", description);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position").intValue();
  }

  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }

  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable").booleanValue();
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }

  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar("startDate");
  }

  public void setStartDate(Calendar startDate)
  {
    _bbAttributes.setCalendar("startDate", startDate);
  }

  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar("endDate");
  }

  public void setEndDate(Calendar endDate)
  {
    _bbAttributes.setCalendar("endDate", endDate);
  }

  /**
   * Available, and now lies within the start and end dates that are set.
   */
  public boolean getIsAvailableWithinDateRestrictions()
  {
    // An unavailable forum answers false whatever its dates are.
    if (!getIsAvailable())
    {
      return false;
    }
    // Reads the clock on each call, so the answer can change between calls.
    Calendar now = Calendar.getInstance();
    Calendar start = getStartDate();
    Calendar end = getEndDate();
    // A null date leaves that side open, and both bounds are inclusive because !before and !after
    // also accept equal times. Example: with start 9:00 and end 17:00, a now of exactly 17:00
    // gives true, while 17:00 plus one millisecond gives false.
    return (start == null || !now.before(start)) && (end == null || !now.after(end));
  }

  public ForumStatus getStatus()
  {
    return (ForumStatus) _bbAttributes.getBbObject("Status");
  }

  public void setStatus(ForumStatus status)
  {
    _bbAttributes.setBbObject("Status", status);
  }

  public ForumProperties getProperties()
  {
    return _properties;
  }

  public void setProperties(ForumProperties properties)
  {
    _properties = properties;
  }
}
