/*
 * Holds one user's membership details in a course: names, username, role names, student id, access
 * and modify dates, and availability. Only the user, availability and course fields carry column
 * annotations mapping them to the course_users table, so the rest are filled through setters. The
 * id constructor passes its argument through fixDataType, which rewrites a course membership id
 * into an id of this class's own data type with the same primary key.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;

import java.util.Date;

@Table("course_users")
public class CourseUserInformation extends AbstractIdentifiable {

  /**
   * Used by fixDataType to retag membership ids so that they become ids of this class.
   */
  public static final DataType DATA_TYPE = new DataType(CourseUserInformation.class);

  private String _firstName;
  private String _lastName;
  private String _userName;
  
  private String _courseRoleName;
  private String _orgRoleName;
  private String _courseRoleIdentifier;
  
  private String _studentId;
  private Date _lastAccessDate;
  private Date _lastModifyTime;
  
  /**
   * Marked with Use.None for updates and linked to the User record through RefersTo.
   */
  @Column("users_pk1")
  @UpdateUse(Use.None)
  @RefersTo(User.class)
  private Id _userId;
  
  @Column("available_ind")
  private boolean _available;

  @Column("crsmain_pk1")
  @RefersTo(Course.class)
  private Id _courseId;
  
  public CourseUserInformation()
  {
  }
  
  /**
   * Wraps the given id with fixDataType, so passing a course membership id yields an id of
   * DATA_TYPE with the same pk1. A null id fails inside fixDataType, because getDataType is called
   * on it.
   */
  public CourseUserInformation(Id courseUserId)
  {
    setId(fixDataType(courseUserId));
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public void setFirstName(String firstName)
  {
    _firstName = firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public void setLastName(String lastName)
  {
    _lastName = lastName;
  }
    
  public String getUserName()
  {
    return _userName;
  }

  public void setUserName(String userId)
  {
    _userName = userId;
  }
  
  public String getStudentId()
  {
    return _studentId;
  }

  public void setStudentId(String id)
  {
    _studentId = id;
  }

  public Date getLastAccessDate()
  {
    return _lastAccessDate;
  }

  public void setLastAccessDate(Date lastAccessDate)
  {
    _lastAccessDate = lastAccessDate;
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append("\n CourseUserInformation[");
    sb.append("[firstName:"+_firstName+"]");
    sb.append("[lastName:"+_lastName+"]");
    sb.append("[userName:"+_userName+"]");
    // getExternalString is called on getId() without a null check, so an id must be set before
    // printing. Unset names simply print as "null".
    sb.append("[courseUserId:"+getId().getExternalString()+"] ]");
    
    return sb.toString();
  }

  public boolean isAvailable() {
    return _available;
  }

  public void setAvailable(boolean available) {
    this._available = available;
  }
  
  /**
   * Converts a course membership id into an id of this data type; other ids are returned unchanged.
   */
  public static Id fixDataType(Id studentId)
  {
    // Only ids of the CourseMembership data type are converted. Any other id, including one
    // already of this type, is returned as is. The argument must not be null.
    if(studentId.getDataType().equals(CourseMembership.DATA_TYPE))
    {   
      try{
        // The cast requires a membership id to be a PkId. For example, a membership id with pk1 42
        // becomes a DATA_TYPE id with pk1 42.
        return Id.generateId(DATA_TYPE, ((PkId)studentId).getPk1());
      }catch(PersistenceException e)
      {
        // PersistenceException is checked, so it is rethrown unchecked and the method signature
        // stays free of it.
        throw new RuntimeException(e);
      }
    }
    return studentId;
  }

  public Date getLastModifyTime() {
    return _lastModifyTime;
  }

  public void setLastModifyTime(Date lastModifyTime) {
    this._lastModifyTime = lastModifyTime;
  }

  public Id getCourseId() {
    return _courseId;
  }

  public void setCourseId(Id id) {
    _courseId = id;
  }

  public String getCourseRoleName() {
    return _courseRoleName;
  }

  public void setCourseRoleName(String courseRoleName) {
    this._courseRoleName = courseRoleName;
  }

  public String getOrgRoleName() {
    return _orgRoleName;
  }

  public void setOrgRoleName(String orgRoleName) {
    this._orgRoleName = orgRoleName;
  }

  public String getCourseRoleIdentifier() {
    return _courseRoleIdentifier;
  }

  public void setCourseRoleIdentifier(String courseRoleIdentifier) {
    this._courseRoleIdentifier = courseRoleIdentifier;
  }
}
