package blackboard.platform.batch.enroll;

import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.batch.BatchUtil;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * A user enrollment in a course.
 *
 */
public class BatchEnrollment
  implements IBbObject
{
  /**
   * Data type handle returned by getDataType; every instance shares this one value.
   */
  public static final DataType DATA_TYPE = new DataType(BatchEnrollment.class);

  /// Attributes

  private final BbAttributes _bbAttributes = new BbAttributes();

  /**
   * The id of the course that a user is to be enrolled in.  This may be any course or organization.
   */
  public static final String COURSE_ID = "Course ID";
  public static final String USER_NAME = "User Name";
  public static final String COURSE_ROLE = "Course Role";
  public static final String SYSTEM_AVAILABILITY = "System Availability";
  public static final String COURSE_AVAILABILITY = "Course Availability";

  /**
   * Constructor for a batch enrollment object.  Fills in some default values.
   */
  public BatchEnrollment()
  {
    // Course ID, user name and role start as null, so a row that omits them reads back as null and
    // getUser or getRole reject it later.
    _bbAttributes.setString(COURSE_ID, null);
    _bbAttributes.setString(USER_NAME, null);
    _bbAttributes.setString(COURSE_ROLE, null);
    // Both availability flags default to true, so a row without columns 3 and 4 enrolls an
    // available user.
    _bbAttributes.setBoolean(SYSTEM_AVAILABILITY, true);
    _bbAttributes.setBoolean(COURSE_AVAILABILITY, true);
  }

  /**
   * Data type for this object.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * The attributes associated with this object.
   */
  public BbAttributes getBbAttributes()
  {
    return _bbAttributes;
  }

  /**
   * The date and time the object was created.
   * Not tracked for this object; always null.
   */
  public Calendar getCreatedDate()
  {
    return null;
  }

  /**
   * The date and time the object was last modified.
   * Not tracked for this object; always null.
   */
  public Calendar getModifiedDate()
  {
    return null;
  }

  public void setCreatedDate(Calendar createdDateCal)
  {
      // intentionally empty
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
      // intentionally empty
  }

  /**
   * No checks here; getUser throws on a missing or unknown user and getCourse yields null, which
   * the helper turns into a ValidationException.
   */
  public void validate()
  {
      // intentionally empty
      // See getUser and getCourse for the embedded validation logic
  }

  /**
   * We treat this object as transient and thus the ID is always null.
   */
  public Id getId()
  {
    return null;
  }

  /**
   * Id is ignored so the object stays transient and getId keeps returning null.
   */
  public void setId(Id id)
  {
      // intentionally empty
  }


  /// Convenience methods

  /**
   * @return User name for this enrollment, as read out of the enrollment file.
   */
  public String getRawUserName()
  {
    return _bbAttributes.getString(USER_NAME);
  }

  /**
   * @return User object for this enrollment, as read out of the enrollment file.
   * @throws blackboard.data.ValidationException Something was wrong with the user name specified -- either null or not a user we know about.
   */
  public User getUser()
    throws ValidationException
  {
    String userName = getRawUserName();
    // A null name is rejected before any lookup; an unknown name surfaces as a ValidationException
    // from the catch below.
    if (userName == null)
      throw new ValidationException("User name not specified");
    try
    {
      UserDbLoader userLoader = (UserDbLoader)UserDbLoader.Default.getInstance();
      User user = userLoader.loadByUserName(userName);
      return user;
    }
    catch (PersistenceException pe)
    {
      // The localized message takes the raw user name as its one argument.
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.no_user.new", new Object[]{userName}));
    }
  }

  /**
   * @return Course ID for this enrollment as specified on the input file.
   */
  public String getRequestedCourse()
  {
    return _bbAttributes.getString(COURSE_ID);
  }

  /**
   * @return Course object for this enrollment, or null if no course ID was given or it could not be loaded.
   */
  public Course getCourse()
  {
    String courseId = getRequestedCourse();
    // Null means either no course ID or a failed lookup; callers cannot tell these apart.
    if (courseId == null)
      return null;
    Course course = null;
    try
    {
      CourseDbLoader courseLoader = (CourseDbLoader)CourseDbLoader.Default.getInstance();
      course = courseLoader.loadByCourseId(courseId);
    }
    catch (PersistenceException pe)
    {
      return null;
    }
    if (course == null)
      return null;
    return course;
  }


  /**
   * @return Role from file, as string.
   */
  public String getRawRole()
  {
    String role = _bbAttributes.getString(COURSE_ROLE);
    return role;
  }

  /**
   * @return Output role to use depending on broad context.
   */
  public CourseMembership.Role getRole(boolean isOrg)
  {
    // The same raw string can map to a different role for an organization than for a course, and
    // null means it did not match.
    return BatchUtil.getRoleFromString(getRawRole(), isOrg);
  }

  /**
   * @return Whether the course enrollment is to be available.
   */
  public boolean getCourseAvailable()
  {
    return _bbAttributes.getBoolean(COURSE_AVAILABILITY);
  }

  /**
   * @return Whether the user is to be available at a system level.
   */
  public boolean getSystemAvailable()
  {
    return _bbAttributes.getBoolean(SYSTEM_AVAILABILITY);
  }


}
