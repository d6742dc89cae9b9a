package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.util.StringUtil;

public class CourseRole extends BbObject
{
  public static final String RESOURCE_BUNDLE = "course_roles";

  /**
   * Default constructor
   */
  public CourseRole()
  {
    // Name fields start as null. They are read back through getSafeString, and validate() rejects
    // an empty identifier, course name or org name.
    _bbAttributes.setString(CourseRoleDef.IDENTIFIER, null);
    _bbAttributes.setString(CourseRoleDef.COURSE_NAME, null);
    _bbAttributes.setString(CourseRoleDef.ORG_NAME, null);
    _bbAttributes.setString(CourseRoleDef.DESCRIPTION, null);
    // New roles default to removable, not acting as instructor, and available in both course and
    // organization contexts.
    _bbAttributes.setBoolean(CourseRoleDef.IS_REMOVABLE, true);
    _bbAttributes.setBoolean(CourseRoleDef.IS_ACT_AS_INSTRUCTOR, false);
    _bbAttributes.setJavaEnum(CourseRoleDef.ROLE_AVAILABILITY, RoleAvailability.Both);
  }

  /**
   * Get the role's identifier
   *
   * @return The role's identifier
   */
  public String getIdentifier()
  {
    return _bbAttributes.getSafeString(CourseRoleDef.IDENTIFIER);
  }

  /**
   * Set the role's identifier
   *
   * @param strIdentifier The role's identifier
   */
  public void setIdentifier(String strIdentifier)
  {
    _bbAttributes.setString(CourseRoleDef.IDENTIFIER, strIdentifier);
  }

  /**
   * Returns the 'key' with which to lookup the role's
   * name in the resource bundle.
   *
   * @return A resource string
   */
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString(CourseRoleDef.NAME);
  }

  /**
   * Returns the name of a role, looked up in the
   * role resource bundle by its persistent name.
   *
   * @return The pretty name of the role
   */
  public String getName()
  {
    // The stored name is a resource key. The displayed text is that key looked up in the
    // "course_roles" bundle.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }

  /**
   * Set the role's name
   *
   * @param name The role's name
   */
  public void setName(String name)
  {
    _bbAttributes.setString(CourseRoleDef.NAME, name);
  }

  /**
   * Returns the 'key' with which to lookup the role's
   * course name in the resource bundle.
   *
   * @return A resource string
   */
  public String getPersistentCourseName()
  {
    return _bbAttributes.getSafeString(CourseRoleDef.COURSE_NAME);
  }

  /**
   * Returns the name of a role in a course context, looked up
   * in the role resource bundle by its persistent course name.
   *
   * @return The pretty name of the role
   */
  public String getCourseName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentCourseName());
  }

  /**
   * Set the name of a role in a course context.
   *
   * @param name The role's course name
   */
  public void setCourseName(String name)
  {
    _bbAttributes.setString(CourseRoleDef.COURSE_NAME, name);
  }

  /**
   * Returns the 'key' with which to lookup the role's
   * org name in the resource bundle.
   *
   * @return A resource string
   */
  public String getPersistentOrgName()
  {
    return _bbAttributes.getSafeString(CourseRoleDef.ORG_NAME);
  }

  /**
   * Returns the name of a role in a organization context, looked up
   * in the role resource bundle by its persistent org name.
   *
   * @return The pretty name of the role
   */
  public String getOrgName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentOrgName());
  }

  /**
   * Set the role's org name
   *
   * @param name The name to be set
   */
  public void setOrgName(String name)
  {
    _bbAttributes.setString(CourseRoleDef.ORG_NAME, name);
  }

  /**
   * Get the role's description
   *
   * @return The role's description
   */
  public String getDescription()
  {
    return _bbAttributes.getSafeString(CourseRoleDef.DESCRIPTION);
  }

  /**
   * Set the role's description
   *
   * @param strDescription The role's description
   */
  public void setDescription(String strDescription)
  {
    _bbAttributes.setString(CourseRoleDef.DESCRIPTION, strDescription);
  }

  /**
   * Returns an enumerated value which indicates a role's
   * availability setting. The value indicates whether or
   * not the role is available in course or org contexts,
   * or both.
   *
   * @return The role's availability setting.
   */
  public RoleAvailability getRoleAvailability()
  {
    // The stored attribute is a generic enum. The cast fails if a value of another enum type was
    // stored under this key.
    return RoleAvailability.class.cast(_bbAttributes.getJavaEnum(CourseRoleDef.ROLE_AVAILABILITY));
  }

  /**
   * Set the role's availability setting.
   *
   * @param flag The availability setting to be set
   */
  public void setRoleAvailability(RoleAvailability flag)
  {
    _bbAttributes.setJavaEnum(CourseRoleDef.ROLE_AVAILABILITY, flag);
  }

  /**
   * Try to determine if the role can be used for
   * course enrollment in course, based on the
   * role's availability setting.
   *
   * @return Whether or not the role can be used
   *         for course enrollment.
   */
  public boolean isAvailableForCourseEnrollment()
  {
    // Both counts as available for course enrollment. None is available for neither course nor
    // organization enrollment.
    return (getRoleAvailability() == RoleAvailability.Course || getRoleAvailability() == RoleAvailability.Both);
  }

  /**
   * Try to determine if the role can be used for
   * enrollment in an organization, based on the
   * role's availability setting.
   *
   * @return Whether or not the role can be used
   *         for organization enrollment.
   */
  public boolean isAvailableForOrgEnrollment()
  {
    return (getRoleAvailability() == RoleAvailability.Organization || getRoleAvailability() == RoleAvailability.Both);
  }

  /**
   * Get whether or not the role can be removed from the database
   *
   * @return Whether or not the role can be removed
   */
  public boolean isRemovable()
  {
    return _bbAttributes.getSafeBoolean(CourseRoleDef.IS_REMOVABLE);
  }

  /**
   * Set whether or not the role can be removed
   *
   * @param rFlag Whether or not the role can be removed
   */
  public void setRemovable(boolean rFlag)
  {
    _bbAttributes.setBoolean(CourseRoleDef.IS_REMOVABLE, rFlag);
  }

  /**
   * Get whether or not the role acts as an instructor
   *
   * @return Whether or not the role acts as an instructor
   */
  public boolean isActAsInstructor()
  {
    return _bbAttributes.getSafeBoolean(CourseRoleDef.IS_ACT_AS_INSTRUCTOR);
  }

  /**
   * Set whether or not the role acts as an instructor
   *
   * @param actAsInstructor Whether or not the role acts as an instructor
   */
  public void setActAsInstructor(boolean actAsInstructor)
  {
    _bbAttributes.setBoolean(CourseRoleDef.IS_ACT_AS_INSTRUCTOR, actAsInstructor);
  }

  /**
   * Get the {@link DataType} for this object
   *
   * @return The {@link DataType} for this object
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Class data type definition
   */
  public static final DataType DATA_TYPE = new DataType(CourseRole.class);

  /**
   * Validate this object for persisting to the db.
   *
   * @throws ValidationException
   */
  public void validate() throws ValidationException
  {
    // Collects every missing required field before throwing, so one exception reports all of them.
    // The course and org checks use the localized names, not the raw keys.
    ValidationException ve = new ValidationException();

    if (StringUtil.isEmpty(getIdentifier())) {
      ve.addWarning(new ValidationWarning("Required field not set.", "Identifier value must be set."));
    }
    if (StringUtil.isEmpty(getCourseName())) {
      ve.addWarning(new ValidationWarning("Required field not set.", "CourseName value must be set."));
    }
    if (StringUtil.isEmpty(getOrgName())) {
      ve.addWarning(new ValidationWarning("Required field not set.", "OrgName value must be set."));
    }
    // Throws only if at least one warning was added.
    if (ve.getWarnings().size() > 0) {
      throw ve;
    }
  }

  /**
   * Course role identifier enumeration used to generally
   * manage core roles.
   */
  public static enum Ident
  {
    /**
     * Student
     */
    Student("S"),
    /**
     * Instructor
     */
    Instructor("P"),
    /**
     * Teaching assistant
     */
    TeachingAssistant("T"),
    /**
     * CourseBuilder
     */
    CourseBuilder("B"),
    /**
     * Grader
     */
    Grader("G"),
    /**
     * Guest
     */
    Guest("U");

    /**
     * The one-letter code is what identifies a core role. fromIdentifier and the isStudent and
     * isGuest checks compare against it.
     */
    Ident(String identifier)
    {
      _identifier = identifier;
    }

    /**
     * Returns the identifier (short code) associated
     * with this identifier
     *
     * @return Brief designation
     */
    public String getIdentifier()
    {
      return _identifier;
    }

    /**
     * Returns the <code>Ident</code> based on short code
     * passed.  If no <code>Ident</code> is found, null is
     * returned.
     *
     * @param identifier Short code
     * @return A role identifier
     */
    public static Ident fromIdentifier(String identifier)
    {
      for (Ident ident : Ident.values()) {
        // Comparison is exact and case-sensitive. A null or unknown code falls through and returns
        // null.
        if (ident.getIdentifier().equals(identifier)) {
          return ident;
        }
      }
      return null;
    }

    /**
     * Returns true if the passed identifier is that of a student, false if not
     *
     * @param identifier Short code
     * @return true if student
     */
    public static boolean isStudent(String identifier)
    {
      // Calling equals on the constant side makes a null argument return false instead of
      // throwing.
      return Student.getIdentifier().equals(identifier);
    }

    /**
     * Returns true if the passed identifier is that of a guest, false if not
     *
     * @param identifier Short code
     * @return true if guest
     */
    public static boolean isGuest(String identifier)
    {
      return Guest.getIdentifier().equals(identifier);
    }

    private String _identifier = null;
  };

  /**
   * RoleAvailability code constants
   */
  @EnumValueMapping(values = { "C", "O", "B", "N" })
  public static enum RoleAvailability
  {
    /**
     * Role available for course enrollment
     */
    Course,
    /**
     * Role available for organization enrollment
     */
    Organization,
    /**
     * Role available for course and organization enrollment
     */
    Both,
    /**
     * Role not available for enrollment
     */
    None;

    public static RoleAvailability fromExternalString(String external)
    {
      for (RoleAvailability value : RoleAvailability.values()) {
        String mapping = EnumValueMappingHelper.getMapping(value);
        if (mapping.equals(external)) {
          return value;
        }
      }
      // Any external code that matches no mapping, including null, is read as Both.
      return Both;
    }
  };
}
