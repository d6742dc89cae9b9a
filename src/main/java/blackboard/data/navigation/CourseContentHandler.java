package blackboard.data.navigation;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Stores information about whether a specific Content Handler Application is available to a specific course.
 */
public class CourseContentHandler implements Identifiable
{
  public CourseContentHandler()
  {
  }

  public CourseContentHandler(Id id, Id contentHandlerId, Id courseId, boolean isAvailable)
  {
    _id = id;
    _contentHandlerId = contentHandlerId;
    _courseId = courseId;
    _isAvailable = isAvailable;
  }

  @Override
  public Id getId()
  {
    return _id;
  }
  
  @Override
  public void setId(Id id)
  {
    _id = id;
  }
  
  /**
   * @return the _contentHandlerId
   */
  public Id getContentHandlerId()
  {
    return _contentHandlerId;
  }

  /**
   * @param contentHandlersId the _contentHandlerId to set
   */
  public void setContentHandlerId(Id contentHandlersId)
  {
    this._contentHandlerId = contentHandlersId;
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
    this._courseId = courseId;
  }

  /**
   * @return the _isAvailable
   */
  public boolean getIsAvailable()
  {
    return _isAvailable;
  }

  /**
   * @param isAvailable the _isAvailable to set
   */
  public void setIsAvailable(boolean isAvailable)
  {
    this._isAvailable = isAvailable;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  private Id _id = Id.UNSET_ID;
  private Id _contentHandlerId = Id.UNSET_ID;
  private Id _courseId = Id.UNSET_ID;
  private boolean _isAvailable = true;
  public static final DataType DATA_TYPE = new DataType(CourseContentHandler.class);
}
