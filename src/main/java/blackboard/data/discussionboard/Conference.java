/*
 * Keeps a board's fields as named entries in the attribute store, one entry per getter and setter
 * pair. The owner appears twice, as ConferenceOwnerId and as a ConferenceOwner object, and course
 * and group ids are separate entries as well; no setter here keeps these in step. Status is only
 * read here: there is no setter, so it stays null unless something writes the Status entry
 * directly.
 */
package blackboard.data.discussionboard;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A discussion board (conference_main): the container of forums, owned by a course, a group or the
 * system through its ConferenceOwner. The attribute names are the ConferenceDbMap property names.
 */
public class Conference extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Conference.class);

  public Conference()
  {
    super();
    _bbAttributes.setString("Title", null);
    // Description starts as an empty FormattedText object rather than null.
    _bbAttributes.setFormattedText("Description", new FormattedText());
    _bbAttributes.setBoolean("IsAvailable", true);
    // Position starts at -1 rather than 0, so a position that was never set can be told apart from
    // 0.
    _bbAttributes.setInteger("Position", -1);
    // Icon goes through setObject, the untyped store, which is why getIcon has to cast back to
    // BbFile.
    _bbAttributes.setObject("Icon", null);
    _bbAttributes.setId("ConferenceOwnerId", Id.UNSET_ID);
    _bbAttributes.setBbObject("Owner", null);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
    _bbAttributes.setString("Area", null);
    _bbAttributes.setBbObject("Status", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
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

  public boolean getIsAvailable()
  {
    // Unboxes the stored Boolean; the constructor seeds true, so a new conference reads as
    // available.
    return _bbAttributes.getSafeBoolean("IsAvailable").booleanValue();
  }

  public void setIsAvailable(boolean isAvailable)
  {
    _bbAttributes.setBoolean("IsAvailable", isAvailable);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position").intValue();
  }

  public void setPosition(int position)
  {
    _bbAttributes.setInteger("Position", position);
  }

  public BbFile getIcon()
  {
    return (BbFile) _bbAttributes.getObject("Icon");
  }

  public void setIcon(BbFile icon)
  {
    _bbAttributes.setObject("Icon", icon);
  }

  public Id getConferenceOwnerId()
  {
    return _bbAttributes.getSafeId("ConferenceOwnerId");
  }

  public void setConferenceOwnerId(Id conferenceOwnerId)
  {
    _bbAttributes.setId("ConferenceOwnerId", conferenceOwnerId);
  }

  public ConferenceOwner getOwner()
  {
    // Cast from the generic stored object; it stays null until setOwner is called.
    return (ConferenceOwner) _bbAttributes.getBbObject("Owner");
  }

  public void setOwner(ConferenceOwner owner)
  {
    _bbAttributes.setBbObject("Owner", owner);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id courseId)
  {
    _bbAttributes.setId("CourseId", courseId);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id groupId)
  {
    _bbAttributes.setId("GroupId", groupId);
  }

  public String getArea()
  {
    return _bbAttributes.getSafeString("Area");
  }

  public void setArea(String area)
  {
    _bbAttributes.setString("Area", area);
  }

  public ConferenceStatus getStatus()
  {
    // Returns null unless the Status entry has been written, since the constructor seeds null and
    // no setter exists here.
    return (ConferenceStatus) _bbAttributes.getBbObject("Status");
  }
}
