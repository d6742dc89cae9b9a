/*
 * Holds the identifying fields of a notification event (parent, course, course content, source
 * type, event type and an optional source id) and defines value equality over them so instances
 * can serve as map or set keys. Five fields are fixed at construction; the source id is set
 * afterwards and takes part in hashing and equality.
 */
package blackboard.platform.nautilus;

import blackboard.persist.Id;
import blackboard.util.StringUtil;

import org.apache.commons.lang.ObjectUtils;

public class NotificationEventInfo {
  
  private final String _parentId;
  private final Id _courseId;
  private final Id _courseContentId;
  private final String _sourceType;
  private final String _eventType;
  /**
   * Left null by the constructor; setSourceId fills it. Because it feeds hashCode and equals,
   * setting it while the object sits in a hash-based collection changes its hash and hides it from
   * lookups.
   */
  private String _sourceId;
  
  public NotificationEventInfo(String parentId, Id courseId, Id courseContentId,
      String sourceType, String eventType)
  {
    _parentId = parentId;
    _courseId = courseId;
    _courseContentId = courseContentId;
    _sourceType = sourceType;
    _eventType = eventType;
  }

  /**
   * @return the parentId
   */
  public String getParentId()
  {
    return _parentId;
  }

  /**
   * @return the courseId
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * @return the courseContentId
   */
  public Id getCourseContentId()
  {
    return _courseContentId;
  }

  /**
   * @return the sourceType
   */
  public String getSourceType()
  {
    return _sourceType;
  }

  /**
   * @return the eventType
   */
  public String getEventType()
  {
    return _eventType;
  }
  
  /**
   * @return the sourceId
   */
  public String getSourceId()
  {
    return _sourceId;
  }


  /**
   * @param id the sourceId to set
   */
  public void setSourceId(String id)
  {
    this._sourceId = id;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((_courseContentId == null) ? 0 : _courseContentId.hashCode());
    result = prime * result + ((_courseId == null) ? 0 : _courseId.hashCode());
    // Null or empty strings contribute 0, like null ids; with every field null or empty each step
    // is 31*result+0, so the result is 31^6 = 887503681.
    result = prime * result
        + ((StringUtil.isEmpty(_eventType)) ? 0 : _eventType.hashCode());
    result = prime * result
        + ((StringUtil.isEmpty(_parentId)) ? 0 : _parentId.hashCode());
    result = prime * result
            + ((StringUtil.isEmpty(_sourceType)) ? 0 : _sourceType.hashCode());
    result = prime * result
        + ((StringUtil.isEmpty(_sourceId)) ? 0 : _sourceId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Exact class match, so an instance of a subclass never equals a NotificationEventInfo.
    if (getClass() != obj.getClass())
      return false;
    NotificationEventInfo other = (NotificationEventInfo) obj;
    boolean isEqual = (ObjectUtils.equals(_courseContentId, other._courseContentId) &&
          ObjectUtils.equals(_courseId, other._courseId) &&
          ObjectUtils.equals(_courseId, other._courseId) && StringUtil
          .isEqual(_eventType, other._eventType)
          && StringUtil.isEqual(_parentId, other._parentId) && StringUtil.isEqual(
              _sourceType, other._sourceType) && StringUtil.isEqual(_sourceId, other._sourceId));
    return isEqual;
  }
}
