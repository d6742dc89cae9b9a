/*
 * Describes a five-column enrollment file to the batch framework and turns each row into a course
 * membership. A static block builds one shared name-to-definition map and a header array indexed
 * by column. load and exists check whether a membership already exists for a row's course ID and
 * user name. persist takes a BatchEnrollment, checks the course, whether it is a course or an
 * organization, and the role, then writes the membership and, only when it differs, the user's
 * system availability. Both can reuse a user cached in a BatchEnrollmentExtraInfo passed as
 * extras, and load fills that cache.
 */
package blackboard.platform.batch.enroll;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchUtil;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which handles a batch enrollment.
 *
 */
public class BatchEnrollmentEntityHelper
  implements EntityHelper
{
  /**
   * Static and keyed by column name. getAttributeDefinitionsMap returns this same map, so a change
   * made through it reaches every helper instance.
   */
  private static Map<String, PropertyAttributeDefinition> attrdefs = new HashMap<String, PropertyAttributeDefinition>();

  /**
   * Column positions within a row. headers is filled by these indexes, so renumbering one moves
   * that column in the fixed header row.
   */
  private static final int COURSE_ID_COLUMN = 0;
  private static final int USER_NAME_COLUMN = 1;
  private static final int COURSE_ROLE_COLUMN = 2;
  private static final int SYSTEM_AVAILABILITY = 3;
  private static final int COURSE_AVAILABILITY = 4;
  /**
   * Sizes headers. Each index from 0 to 4 must be passed to addColumn once, or that header stays
   * null.
   */
  private static final int NUMBER_OF_COLUMNS = 5;
  private static final int KEY_COLUMN = USER_NAME_COLUMN;
  private static String[] headers = new String[NUMBER_OF_COLUMNS];

  /**
   * Runs once when the class loads. Course ID and user name are marked system-required; role and
   * both availability flags are optional.
   */
  static
  {
    addColumn(COURSE_ID_COLUMN, BatchEnrollment.COURSE_ID, PropertyAttributeDefinition.ValueType.ShortString, true);
    addColumn(USER_NAME_COLUMN, BatchEnrollment.USER_NAME, PropertyAttributeDefinition.ValueType.ShortString, true);
    addColumn(COURSE_ROLE_COLUMN, BatchEnrollment.COURSE_ROLE, PropertyAttributeDefinition.ValueType.ShortString, false);
    addColumn(SYSTEM_AVAILABILITY, BatchEnrollment.SYSTEM_AVAILABILITY, PropertyAttributeDefinition.ValueType.Boolean, false);
    addColumn(COURSE_AVAILABILITY, BatchEnrollment.COURSE_AVAILABILITY, PropertyAttributeDefinition.ValueType.Boolean, false);
  }

  /**
   * Puts the definition into attrdefs under its name and puts the name into headers at position
   * num. num must be below NUMBER_OF_COLUMNS, or the array store throws.
   */
  private static void addColumn(int num, String name, PropertyAttributeDefinition.ValueType vt,
                                boolean required)
  {
    BasePropertyDefinition d = new BasePropertyDefinition();
    d.setName(name);
    d.setValueType(vt);
    d.setSystemRequired(required);
    attrdefs.put(name, d);
    headers[num] = name;
  }

  /**
   * Constructor.
   */
  public BatchEnrollmentEntityHelper()
  {
  }

  public String[] getFixedHeaderRow()
  {
    // Returns a copy, so callers cannot change the shared static array.
    return headers.clone();
  }

  public int minimumColumns()
  {
    // 5 - 3 = 2, so a row needs only course ID and user name. The three optional columns may be
    // left off, which variableLineLengthAllowed permits.
    return NUMBER_OF_COLUMNS - 3;
  }

  public boolean variableLineLengthAllowed()
  {
    return true;
  }

  public String getUniqueAttributeKey()
  {
    return null;
  }

  /**
   * Attempt to load the enrollment from the Blackboard data store.
   *
   * @param line      Array with the value for each cell on the line
   * @param obExtras Cache to use (could be a batch enrollment extra info object)
   * @return The enrollment, if it was found.
   * @throws blackboard.persist.KeyNotFoundException
   *                             Thrown if the enrollment record is not found.
   * @throws blackboard.persist.PersistenceException
   *                             An error occurs calling the data tier.
   */
  public Object load(String[] line, Object obExtras)
    throws KeyNotFoundException, PersistenceException
  {
    // Reads positions 0 and 1 directly. A row with fewer than two cells throws
    // ArrayIndexOutOfBoundsException.
    String rawCourseId = line[0];
    String rawUserId = line[1];
    User user = null;
    BatchEnrollmentExtraInfo extras = null;

    // With null or any other extras type, extras stays null and no user caching happens.
    if ((obExtras != null) && (obExtras instanceof BatchEnrollmentExtraInfo))
    {
      extras = (BatchEnrollmentExtraInfo)obExtras;
      user = extras.getCachedUser();
      if (user != null)
      {
        // User names are compared ignoring case, so a cached "JSmith" is reused for a row reading
        // "jsmith". Any other name drops the cached user for this call.
        if (!user.getUserName().equalsIgnoreCase(rawUserId))
        {
          // cached user doesn't match the user ID on this line
          user = null;
        }
      }
    }

    // Load course
    CourseDbLoader courseLoader = (CourseDbLoader)CourseDbLoader.Default.getInstance();
    Course course = courseLoader.loadByCourseId(rawCourseId);
    // A missing course yields null rather than an exception, and exists treats null as not
    // present.
    if (course == null)
      return null;
    
    Id courseId = course.getId();
    
    // Load user
    UserDbLoader userLoader = (UserDbLoader)UserDbLoader.Default.getInstance();
    if (user == null)
    {
      // Queries by user name only when no matching cached user is available. The result is cached,
      // so consecutive rows for the same user cost one user query.
      user = (User)userLoader.loadByUserName(rawUserId);
      if (user == null)
        return null;
      if (extras != null)
        extras.setCachedUser(user);
    }
    Id userId = user.getId();
    CourseMembershipDbLoader loader = (CourseMembershipDbLoader)CourseMembershipDbLoader.Default.getInstance();
    // Returns the membership for this course and user pair. exists reports true only when this is
    // non-null and no persistence exception was thrown.
    CourseMembership courseMembership = loader.loadByCourseAndUserId(courseId, userId);
    return courseMembership;
  }

  /**
   * Persist the given batch enrollment to the Blackboard data store.
   *
   * @param target The enrollment to persist.
   * @param extras   Cache to use for extra information
   * @return The status of the enrollment.
   * @throws blackboard.data.ValidationException
   *                             Thrown if the enrollment data is not valid.
   * @throws blackboard.persist.PersistenceException
   *                             An error occurs calling the data tier.
   */
  public BatchSuccess persist(Object target, Object extras)
    throws PersistenceException, ValidationException
  {
    BatchSuccess success = null;
    // Any target that is not a BatchEnrollment returns null and writes nothing.
    if (target instanceof BatchEnrollment)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      boolean isOrg = false;
      User user = null;
      BatchEnrollment batch = (BatchEnrollment)target;
      if (extras != null)
      {
        if (extras instanceof BatchEnrollmentExtraInfo)
        {
          // Without a BatchEnrollmentExtraInfo, isOrg stays false and the row is checked as a
          // course. This block only reads the cache; persist never stores into it.
          BatchEnrollmentExtraInfo canada = (BatchEnrollmentExtraInfo)extras;
          isOrg = canada.isOrg();
          user = canada.getCachedUser();
          if (user != null)
          {
            if (!user.getUserName().equalsIgnoreCase(batch.getRawUserName()))
            {
              // cached user doesn't match the user ID on this line
              user = null;
            }
          }
        }
      }
      CourseMembership mem = new CourseMembership();
  
      // CourseID
      Course course = batch.getCourse();
      // getCourse returns null for a missing ID, a load failure or an unknown course, so all three
      // give the same "no course" message.
      if (course == null)
      {
        String noCourseKey = isOrg ? "error.no_course.organization.new" : "error.no_course.course.new";
        throw new ValidationException(bundle.getString(noCourseKey, new Object[]{batch.getRequestedCourse()}));
      }
      // Rejects an organization while enrolling into courses, and the reverse. For example, isOrg
      // true with a regular course uses key error.not_thing.organization.new.
      if (course.isOrganization() != isOrg)
      {
        String noCourseKey = isOrg ? "error.not_thing.organization.new" : "error.not_thing.course.new";
        throw new ValidationException(bundle.getString(noCourseKey, new Object[]{batch.getRequestedCourse()}));
      }
      mem.setCourseId(course.getId());
    
      // User
      if (user == null)
        user = batch.getUser();
      // When no cached user matched, getUser supplies one. It throws ValidationException if the
      // user name is empty or the load fails.
      Id userId = user.getId();
      mem.setUserId(userId);
    
      // Course role
      CourseMembership.Role myRole = batch.getRole(isOrg);
      // getRole maps the raw role text in course or organization context. A null result means the
      // text was not recognized, and the message lists the valid roles.
      if (myRole == null)
      {
        throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.invalid.role.new", new Object[]{batch.getRawRole(), BatchUtil.getRoleList(true, isOrg)}));
      }
      mem.setRole(myRole);
      
      // Course availability
      mem.setIsAvailable(batch.getCourseAvailable());
      
      // Persist
      CourseMembershipDbPersister persister = (CourseMembershipDbPersister)CourseMembershipDbPersister.Default.getInstance();
      // The membership is written before system availability is touched, so a failure while
      // updating the user leaves the enrollment in place.
      persister.persist(mem);
      
      // System availability
      boolean systemAvailable = batch.getSystemAvailable();
      // The user record is written only when the flag actually changes. The cached user object is
      // changed in place, so later rows that reuse it see the new value.
      if (user.getIsAvailable() != systemAvailable)
      {
        UserDbPersister userPersister = (UserDbPersister)UserDbPersister.Default.getInstance();
        user.setIsAvailable(systemAvailable);
        userPersister.persist(user);
      }
  
      // Success
      CourseRoleDbLoader loader = (CourseRoleDbLoader)CourseRoleDbLoader.Default.getInstance();
      CourseRole role = (CourseRole)loader.loadByIdentifier(myRole.getIdentifier());
      // Uses the role's organization name or course name for the success message, matching the
      // context.
      String roleName = isOrg ? role.getOrgName() : role.getCourseName();
      success = new BatchSuccess(bundle.getString(isOrg ? "enrollment.success.organization" : "enrollment.success.course", 
                                                  new Object[] {user.getUserName(), batch.getRequestedCourse(), roleName}));
      success.setIsBatchEnrollment(true);
      // Marks the result as an enrollment and records the course Id it touched.
      success.setAffectedCourseId(course.getId());
    }
    return success;
  }

  public BatchSuccess remove(String[] line, Object extras)
  {
    // Removal is not supported; remove and previewRemove both return null.
    return null;
  }

  public BatchSuccess previewRemove(String[] line, Object extras)
  {
    return null;
  }

  public boolean exists(String[] line, Object extras)
  {
    try
    {
      // Any persistence failure, including a missing key, counts as not existing.
      return this.load(line, extras) != null;
    }
    catch (KeyNotFoundException e)
    {
      return false;
    }
    catch (PersistenceException e)
    {
      return false;
    }
  }

  public List<PropertyAttributeDefinition> getAttributeDefinitions()
  {
    List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
    // Values come in hash-map order, not column order.
    list.addAll(attrdefs.values());
    return list;
  }

  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
  {
    return attrdefs;
  }

  public int getKeyColumn()
  {
    return KEY_COLUMN;
  }

  public String getKeyColumnId(String[] line)
  {
    // The key is the user name at index 1, so rows are keyed by user and not by the course and
    // user pair.
    return line[KEY_COLUMN];
  }

  public List<PropertyAttributeDefinition> getSupportedAttributes()
  {
    return getAttributeDefinitions();
  }

  /**
   * Not needed for this entity helper.
   */
  public void init()
  {
      // intentionally empty
  }

  /**
   * Not needed for this entity helper.
   */
  public boolean isUniqueAttributeKeyExists()
  {
    return false;
  }

  /**
   * Not needed for this entity helper.
   */
  public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
  {
    return null;
  }

  /**
   * Not needed for this entity helper.
   */
  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
  {
    return null;
  }

  /**
   * Not needed for this entity helper.
   */
  public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
  {
      // intentionally empty
  }

}
