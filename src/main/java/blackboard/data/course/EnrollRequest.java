package blackboard.data.course;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Persistent object for table enroll_requests
 *
 */
@Table( value = "enroll_requests" )
public class EnrollRequest extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType( EnrollRequest.class);

  /**
   * User Id field
   */
  @Column( value={"users_pk1"}, def = EnrollRequestDef.USER_ID )    
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Course Id field
   */
  @Column( value={"crsmain_pk1"}, def = EnrollRequestDef.COURSE_ID )    
  @RefersTo(Course.class)
  private Id _courseId;
  
  /**
   * Default constructor
   */
  
  public EnrollRequest() {
      // A new request starts with unset ids instead of nulls.
      _userId = Id.UNSET_ID;
      _courseId = Id.UNSET_ID;
  }
  
  /**
   * Constructs and populates the object
   * 
   * @param userId
   * @param courseId
   */
  
  public EnrollRequest(Id userId, Id courseId) {
      // The ids are stored as given; no check is made here.
      _userId = userId;
      _courseId = courseId;
  }
  
  /**
   * Returns user Id
   * 
   * @return userId
   */
  
  public Id getUserId() {
      return _userId;
  }
  
  /**
   * Sets the user Id
   * 
   * @param userId
   */
  
  public void setUserId(Id userId) {
      this._userId = userId;
  }
  
  /**
   * Returns course Id
   * 
   * @return courseId
   */
  
  public Id getCourseId() {
      return _courseId;
  }
  
    /**
   * Sets the course Id
   * 
   * @param courseId
   */
  
  public void setCourseId(Id courseId) {
      this._courseId = courseId;
  }
}
