package blackboard.platform.nautilus;

import blackboard.persist.Id;

/**
 * Mutable holder for one digest email: subject, message body, recipient address and course id. No
 * values are validated.
 */
public class DigestInfo
{
  private String _subject;
  private String _message;
  private String _to;
  private Id _courseId;
  
  public DigestInfo(String subject, String message, String to, Id courseId) 
  {
    _subject = subject;
    _message = message;
    _to = to;
    _courseId = courseId;
  }

  /**
   * @return the _to
   */
  public String getTo()
  {
    return _to;
  }

  /**
   * @return the _subject
   */
  public String getSubject()
  {
    return _subject;
  }

  /**
   * @return the _message
   */
  public String getMessage()
  {
    return _message;
  }

  /**
   * @param to the _to to set
   */
  public void setTo(String to)
  {
    _to = to;
  }

  /**
   * @param subject the _subject to set
   */
  public void setSubject(String subject)
  {
    _subject = subject;
  }

  /**
   * @param message the _message to set
   */
  public void setMessage(String message)
  {
    _message = message;
  }

  /**
   * @return the _courseId
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * @param courseId the _courseId to set
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
  }

}
