package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.util.StringUtil;

/**
 * This class is needed to properly identify a notification source by type + event.  This is
 * necessary for supporting sources that may use the same notification objects to support
 * various types of notifications.
 *
 *
 */
public class SourceId extends BaseSourceId {
  private String _eventType;

  /**
   * Creates a new source id given the parameters
   *
   * @param parentId the id of the parent item (generally the course)
   * @param sourceId the dao-generated source id corresponding to the content object represented
   * by sourceType
   * @param sourceType the data type of the dao-based source object
   * @param eventType   EventType of source
   */
  public SourceId(Id parentId, Id sourceId, String sourceType, String eventType)
  {
    super(parentId,sourceId,sourceType);
    // A null or empty event type is refused, so every SourceId built here always starts with an
    // event type.
    if (StringUtil.notEmpty(eventType))
    {
      this._eventType = eventType;
    }
    else
    {
      throw new IllegalArgumentException("Failed to create SourceId due to invalid input parameters.");
    }
  }

  /**
   * Constructs parameterized source id
   *
   * @param parentId the parent id of the source object
   * @param sourceId  The source id of the source object
   * @param sourceType The type of source
   * @param eventType   EventType of source
   */
  public SourceId(String parentId, String sourceId, String sourceType, String eventType)
  {
    super(parentId,sourceId,sourceType);
    if (StringUtil.notEmpty(eventType))
    {
      this._eventType = eventType;
    }
    else
    {
      throw new IllegalArgumentException("Failed to create SourceId due to invalid input parameters.");
    }
  }


  /**
   * Gets EventType
   * @return    The eventType
   */
  public String getEventType()
  {
    return this._eventType;
  }

  /**
   * Sets the event type
   * @param eventType    The event type
   */
  public void setEventType(String eventType)
  {
    // A null or empty value is ignored without an error, so the event type can be changed but
    // never cleared.
    if (StringUtil.notEmpty(eventType))
    {
      this._eventType = eventType;
    }
  }

  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    // Reads the string fields and content id held by BaseSourceId to print every part of the
    // identity on one line.
    buffer.append(" _sourceIdString=" + this._sourceIdString);
    buffer.append(" _sourceType=" + this._sourceType);
    buffer.append(" _eventType=" + this._eventType);
    buffer.append(" _parentIdString=" + this._parentIdString);
    buffer.append(" _contentId=" + this._contentId);

    return buffer.toString();
  }


  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((_eventType == null) ? 0 : _eventType.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Identity from BaseSourceId is checked first, then the exact class and the event type, so ids
    // that differ only by event type are not equal.
    if (!super.equals(obj))
      return false;
    if (getClass() != obj.getClass())
      return false;
    SourceId other = (SourceId) obj;
    if (_eventType == null) {
      if (other._eventType != null)
        return false;
    }
    else if (!_eventType.equals(other._eventType))
      return false;
    return true;
  }
}
