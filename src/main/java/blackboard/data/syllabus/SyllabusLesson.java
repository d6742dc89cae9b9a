/*
 * Holds one syllabus lesson with its date and times kept as stored strings, and builds the time
 * span shown for it from those strings.
 */
package blackboard.data.syllabus;

import blackboard.base.FormattedText;

/**
 * One lesson of a syllabus: title, description, date and (optional) start and end times, kept in
 * their stored text form.
 */
public class SyllabusLesson
{
  private String _title;
  private FormattedText _description;
  private String _position;
  private String _lessonTitleColor;
  private String _lessonDate;
  private String _startTime;
  private String _endTime;
  private boolean _hasNoTime;

  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public FormattedText getDescription()
  {
    return _description;
  }

  public void setDescription(FormattedText description)
  {
    _description = description;
  }

  public String getPosition()
  {
    return _position;
  }

  public void setPosition(String position)
  {
    _position = position;
  }

  public String getLessonTitleColor()
  {
    return _lessonTitleColor;
  }

  public void setLessonTitleColor(String lessonTitleColor)
  {
    _lessonTitleColor = lessonTitleColor;
  }

  public String getLessonDate()
  {
    return _lessonDate;
  }

  public void setPersistentLessonDate(String lessonDate)
  {
    _lessonDate = lessonDate;
  }

  public String getPersistentStartTime()
  {
    return _startTime;
  }

  public String getPersistentEndTime()
  {
    return _endTime;
  }

  /**
   * Start and end are always written together, so one cannot be changed without passing the other.
   */
  public void setPersistentStartEndTimes(String startTime, String endTime)
  {
    _startTime = startTime;
    _endTime = endTime;
  }

  /**
   * The time span shown for the lesson, "start - end"; empty for a lesson without times.
   */
  public String getLessonTime()
  {
    // The no-time flag wins over any stored times, and a missing start also gives an empty span.
    if (_hasNoTime || _startTime == null)
    {
      return "";
    }
    // Example: start "9:00" and end "10:00" give "9:00 - 10:00"; with a null end only "9:00" is
    // returned.
    return _endTime == null ? _startTime : _startTime + " - " + _endTime;
  }

  public boolean getHasNoTime()
  {
    return _hasNoTime;
  }

  public void setHasNoTime()
  {
    // Only sets the flag; nothing here clears it again, and the stored times are kept though
    // getLessonTime no longer shows them.
    _hasNoTime = true;
  }
}
