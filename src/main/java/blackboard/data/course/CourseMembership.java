package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.data.Available;
import blackboard.data.BbFile;
import blackboard.data.BbLink;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.Entitled;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A generic user or group membership in a course
 */
public class CourseMembership extends BbObject implements Available
{
    public static final DataType DATA_TYPE = new DataType(CourseMembership.class);

    @Deprecated
    public static final DataType COURSE_MEMBERSHIP_DATA_TYPE = CourseMembership.DATA_TYPE;

    static Log _logger = LogServiceFactory.getInstance().getDefaultLog();

    /**
     * Default constructor.<br>
     *
     * The enrollment and last access dates are defaulted to null.
     *
     */
    public CourseMembership()
    {
        // Ids start as UNSET_ID rather than null so the getSafeId getters and validate() can
        // compare against UNSET_ID.
        _bbAttributes.setId("UserId", Id.UNSET_ID);
        _bbAttributes.setId("CourseId", Id.UNSET_ID);
        _bbAttributes.setId("DataSourceId", Id.UNSET_ID);

        // The role is stored as its identifier string, not the Role object; getRole() maps it back
        // on every call.
        _bbAttributes.setString("Role", Role.DEFAULT.getIdentifier());
        _bbAttributes.setObject("FavoriteLinks", new BbList<BbLink>(BbLink.class));
        _bbAttributes.setObject("ImageFile", new BbFile());
        _bbAttributes.setString("Introduction", null);
        _bbAttributes.setString("Notes", null);
        _bbAttributes.setString("PersonalInfo", null);

        _bbAttributes.setBoolean("HasCartridgeAccess", false);
        _bbAttributes.setBoolean("IsAvailable", true);
        _bbAttributes.setBoolean("ReceiveEmail", true);
        _bbAttributes.setBoolean("IncludedInRoster", true);

        _bbAttributes.setInteger("RowStatus", 0);

        _bbAttributes.setCalendar("EnrollmentDate", null);
        _bbAttributes.setCalendar("LastAccessDate", null);

        _bbAttributes.setId("ChildCourseId", Id.UNSET_ID);

        // Registers the User slot with no value; getUser() returns null until setUser() is called
        // or the loader fills it.
        _bbAttributes.setObject("User");
    }

    /**
     * Retrieve the Id of the user that is taking part in the membership
     *
     * @return the user id
     */
    public Id getUserId()
    {
        return _bbAttributes.getSafeId("UserId");
    }

    /**
     * Sets the Id of the user that is taking part in this membership
     *
     * @param iUserId the user id
     */
    public void setUserId(Id iUserId)
    {
        _bbAttributes.setId("UserId", iUserId);
    }

    /**
     * Retrieve the Id of the course that is being taken part in
     *
     * @return the course id
     */
    public Id getCourseId()
    {
        return _bbAttributes.getSafeId("CourseId");
    }

    /**
     * Sets the Id of the course that is being taken part in
     *
     * @param iCourseId the course id
     */
    public void setCourseId(Id iCourseId)
    {
        _bbAttributes.setId("CourseId", iCourseId);
    }

    /**
     * Get the data source Id of this course membership.<br>
     * <br>
     *
     * IMPORTANT: This method does not do or imply any sort of entitlement checks.
     *
     * @return the Id of the data source
     */
    public Id getDataSourceId()
    {
        return _bbAttributes.getSafeId("DataSourceId");
    }

    /**
     * Set the Id of the data source this course membership came from.
     *
     * @param iDataSourceId the Id of the data source
     */
    public void setDataSourceId(Id iDataSourceId)
    {
        _bbAttributes.setId("DataSourceId", iDataSourceId);
    }

    /**
     * @see blackboard.data.Available#getIsAvailable()
     */
    public boolean getIsAvailable()
    {
        return _bbAttributes.getSafeBoolean("IsAvailable");
    }

    /**
     * @see blackboard.data.Available#setIsAvailable(boolean)
     */
    public void setIsAvailable(boolean bIsAvailable)
    {
        _bbAttributes.setBoolean("IsAvailable", bIsAvailable);
    }

    /**
     * Retrieve course role for the user in this course membership.
     *
     * @return Role value
     */
    public Role getRole()
    {
        // Unknown identifiers never yield null here: mapToUserCourseRole(String) builds a dynamic
        // Role with precedence 100.
        return Role.mapToUserCourseRole(_bbAttributes.getString("Role"));
    }

    /**
     * Set the role for the user in this course membership.
     *
     * @param eRole  the role for this membership
     */
    public void setRole(Role eRole)
    {
        // Throws NullPointerException on a null role, since the identifier is read directly.
        _bbAttributes.setString("Role", eRole.getIdentifier());
    }

    /**
     * Parse a String value to set the Role for a CourseMembership.  This should only be used
     * in import situations.
     * @param strTemp the role field name or identifier
     */
    public void parseAndSetRole(String strTemp)
    {
        // this is total round-about approach, but we support Role field names AND identifiers,
        // and the mapToUserCourseRole() method does not provide enough information
        // if the identifer was not recognized.
        for (Role role : Role.getAllCourseRoles())
        {
            if (StringUtil.isEqual(strTemp, role.toFieldName()))
            {
                _bbAttributes.setString("Role", role.getIdentifier());
                return;
            }
            if (StringUtil.isEqual(strTemp, role.getIdentifier()))
            {
                _bbAttributes.setString("Role", role.getIdentifier());
                return;
            }
        }
        _bbAttributes.setString("Role", Role.DEFAULT.getIdentifier());
    }

    /**
     * Retrieves the role as String value
     * @return String
     */
    public String getRoleAsString()
    {
        // Prefers the XML enum form and falls back to the bare identifier when that form is empty,
        // as for dynamic roles.
        String str = XmlUtil.writeBbEnum(this.getRole());
        if (StringUtil.notEmpty(str))
            return str;

        return this.getRole().getIdentifier();
    } // getRoleAsString

    /**
     * Convert a List of Role types into a List of course role identifiers (strings)
     * @param aRoles
     * @return the identifiers of the given roles
     */
    public static List<String> getRoleIdentifers(List<Role> aRoles)
    {
        // Keeps the input order and duplicates; a null list throws NullPointerException.
        List<String> aCourseRoles = new ArrayList<String>();
        for (Role cRole : aRoles)
            aCourseRoles.add(cRole.getIdentifier());

        return aCourseRoles;
    } // getRoleIdentifiers

    /**
     * Indicates that the user should have access to Portfolio.
     * @return boolean
     */
    public boolean getHasCartridgeAccess()
    {
        return _bbAttributes.getSafeBoolean("HasCartridgeAccess");
    }

    /**
     * Sets whether the user should have access to Portfolio.
     * @param bHasCartridgeAccess
     */
    public void setHasCartridgeAccess(boolean bHasCartridgeAccess)
    {
        _bbAttributes.setBoolean("HasCartridgeAccess", bHasCartridgeAccess);
    }

    /**
     * Indicates if course objects should send messages to this user. This can be accessed from the course level as
     * well.
     * @return boolean
     */
    public boolean getReceiveEmail()
    {
        return _bbAttributes.getSafeBoolean("ReceiveEmail");
    }

    /**
     * Sets the flag which indicates if course objects should send messages to this user.<br>
     * <br>
     * @param bReceiveEmail  set to true if email from course objects should be received
     */
    public void setReceiveEmail(boolean bReceiveEmail)
    {
        _bbAttributes.setBoolean("ReceiveEmail", bReceiveEmail);
    }

    /**
     * IncludedInRoster - A flag which indicates if the course membership is to show up on any course rosters.
     * By default, it is TRUE and means it should show up in course rosters.
     * @return true if member should be included in rosters
     */
    public boolean getIncludedInRoster()
    {
        return _bbAttributes.getSafeBoolean("IncludedInRoster");
    }

    /**
     * Set the included in roster flag value.
     * @param bIncludedInRoster boolean - define if membership should be included in roster or not.
     */
    public void setIncludedInRoster(boolean bIncludedInRoster)
    {
        _bbAttributes.setBoolean("IncludedInRoster", bIncludedInRoster);
    }

    /**
     * Get the list of favorite course links for this user.
     * @return BbList of BbLink objects.
     */
    public BbList<BbLink> getFavoriteLinks()
    {
        return (BbList<BbLink>)_bbAttributes.getObject("FavoriteLinks");
    }

    /**
     * Set the complete list of favorite links for this user.
     * All current links will be replaced by the given list.
     * @param favoriteLinks BbList of BbLink objects.
     */
    public void setFavoriteLinks(BbList<BbLink> favoriteLinks)
    {
        _bbAttributes.setObject("FavoriteLinks", favoriteLinks);
    }

    /**
     * Add a favorite link to list of favorite links for the user.
     *
     * @param favoriteLink  The new favorite link for the user.
     */
    public void appendFavoriteLink(BbLink favoriteLink)
    {
        // Recreates the list if a caller stored null through setFavoriteLinks, so appending never
        // fails on a missing list.
        BbList<BbLink> list = (BbList<BbLink>)_bbAttributes.getObject("FavoriteLinks");
        if (list == null)
        {
            list = new BbList<BbLink>(BbLink.class);
            _bbAttributes.setObject("FavoriteLinks", list);
        }
        list.add(favoriteLink);
    }

    /**
     * Get the uploaded image information. This will be returned as a BbFile with
     * the file name to be associated with the user.
     *
     * @return BbFile - the uploaded image file information for this user (or null if none).
     */
    public BbFile getImageFile()
    {
        return (BbFile)_bbAttributes.getObject("ImageFile");
    }

    /**
     * Set the BbFile information for this Image File representing this course membership.
     *
     * @param imageFile sets the image file information for this membership.
     */
    public void setImageFile(BbFile imageFile)
    {
        _bbAttributes.setObject("ImageFile", imageFile);
    }

    /**
     * Get the free form introduction for this course membership.
     * @return String the introduction
     */
    public String getIntroduction()
    {
        return _bbAttributes.getSafeString("Introduction");
    }

    /**
     * Sets the free form introduction for this course membership.
     * @param strIntroduction  the new introduction
     */
    public void setIntroduction(String strIntroduction)
    {
        _bbAttributes.setString("Introduction", strIntroduction);
    }

    /**
     * Get the free form PersonalInfo for this course membership.
     * @return String the PersonalInfo
     */
    public String getPersonalInfo()
    {
        return _bbAttributes.getSafeString("PersonalInfo");
    }

    /**
     * Sets the free form personal info for this course membership.
     * @param strPersonalInfo the new PersonalInfo
     */
    public void setPersonalInfo(String strPersonalInfo)
    {
        _bbAttributes.setString("PersonalInfo", strPersonalInfo);
    }

    /**
     * Get the free form notes for this course membership.
     * @return String the notes
     */
    public String getNotes()
    {
        return _bbAttributes.getSafeString("Notes");
    }

    /**
     * Sets the free form notes for this course membership.
     * @param strNotes the new notes
     */
    public void setNotes(String strNotes)
    {
        _bbAttributes.setString("Notes", strNotes);
    }

    /**
     * Get the enrollment date for this course membership.
     * @return Calendar object
     */
    public Calendar getEnrollmentDate()
    {
        return _bbAttributes.getCalendar("EnrollmentDate");
    }

    /**
     * @param cEnrollmentDate new enrollment date
     */
    public void setEnrollmentDate(Calendar cEnrollmentDate)
    {
        _bbAttributes.setCalendar("EnrollmentDate", cEnrollmentDate);
    }

    /**
     * Retrieve the last access date of this course membership.
     * @return  the Calendar date of a user's last access.  defaults to null if there were no access.
     */
    public Calendar getLastAccessDate()
    {
        return _bbAttributes.getCalendar("LastAccessDate");
    }

    /**
     * Sets the last access date override.
     * @param cLastAccessDate the last access date.
     */
    public void setLastAccessDate(Calendar cLastAccessDate)
    {
        _bbAttributes.setCalendar("LastAccessDate", cLastAccessDate);
    }

    /**
     * Get the course ID of a child course that is linked/paired with a parent course.
     * @return the Id of the child course (if linked/paired) or UNSET_ID if not.
     */
    public Id getChildCourseId()
    {
        return _bbAttributes.getSafeId("ChildCourseId");
    }

    /**
     * set the Id of the child course.
     * @param courseId  the Id of the child course
     */
    public void setChildCourseId(Id courseId)
    {
        _bbAttributes.setId("ChildCourseId", courseId);
    }

    /**
     * Get the user associated with this membership.
     * <br><strong>NOTE: May not be present if it was not loaded with the membership.</strong>
     * @return User or null if not present
     */
    public User getUser()
    {
        return (User)_bbAttributes.getObject("User");
    }

    /**
     * Sets the user for this membership, along with the user id.
     * @param user  the new User value
     */
    public void setUser(User user)
    {
        // Keeps UserId in step with the User object; a null user throws NullPointerException
        // before anything is stored.
        setUserId(user.getId());
        _bbAttributes.setObject("User", user);
    }

    /**
     * @see blackboard.data.BbObject#getDataType()
     */
    public DataType getDataType()
    {
        return CourseMembership.DATA_TYPE;
    }

    /**
     * @see blackboard.data.BbObject#validate()
     */
    public void validate() throws ValidationException
    {
        // Collects every missing required field before throwing, so one exception reports both
        // CourseId and UserId.
        ValidationException ve = new ValidationException();

        Id iCourseId = getCourseId();
        Id iUserId = getUserId();

        if (iCourseId.equals(Id.UNSET_ID))
            ve.addWarning(new ValidationWarning("Required field not set","CourseId value must be set."));
        if (iUserId.equals(Id.UNSET_ID))
            ve.addWarning(new ValidationWarning("Required field not set","UserId value must be set."));

        // Throw the exception if it is not empty
        if (ve.getWarnings().size() > 0)
            throw ve;
    }

    /**
     * Enumeration to represent the possible Roles for a user in a course membership
     *
     */
    public static final class Role extends BbEnum implements Entitled
    {
        public static final Role INSTRUCTOR = new Role("INSTRUCTOR", 0, CourseRole.Ident.Instructor.getIdentifier());
        public static final Role TEACHING_ASSISTANT = new Role("TEACHING_ASSISTANT", 10, CourseRole.Ident.TeachingAssistant.getIdentifier());
        public static final Role COURSE_BUILDER = new Role("COURSE_BUILDER", 20, CourseRole.Ident.CourseBuilder.getIdentifier());
        public static final Role GRADER = new Role("GRADER", 30,  CourseRole.Ident.Grader.getIdentifier());
        public static final Role STUDENT = new Role("STUDENT", 40, CourseRole.Ident.Student.getIdentifier());
        public static final Role GUEST = new Role("GUEST", 50, CourseRole.Ident.Guest.getIdentifier());

        /**
         * NONE is an alias of STUDENT, not a separate role.
         */
        public static final Role NONE = (Role)defineAlias(STUDENT);
        public static final Role DEFAULT = (Role)defineDefault(STUDENT);

        private final int _precedence;
        private final String _identifier;
        /**
         * Cached on first successful load by getDbRole(); stays null after a failed load so the
         * next call retries.
         */
        private CourseRole _dbRole = null;

        /**
         * Constructor used to create the enumeration elements.
         *
         * @param enumFieldName  variable name of instance for enumerations
         * @param precedence  the ordinal precedence for this role
         * @param identifier  the course role identifier
         */
        public Role(String enumFieldName, int precedence, String identifier)
        {
            super(enumFieldName);
            _precedence = precedence;
            _identifier = identifier;
        }

        /**
         * Compares the precedence of this Role to another Role
         *
         * @param role  the Role being compared to
         * @return integer that represents the precedence.
         */
        public int comparePrecedence(Role role)
        {
            // Lower precedence means a higher role: INSTRUCTOR 0, GUEST 50, dynamic roles 100. For
            // example, INSTRUCTOR compared with STUDENT gives 0 - 40 = -40.
            return _precedence - role._precedence;
        }

        /**
         * Retrieve the entitlements for this Role.
         *
         * @see blackboard.platform.security.Entitled#getEntitlements()
         */
        public Entitlements getEntitlements()
        {
            return SecurityDbUtil.getEntitlementDbLoader().loadByCourseRole(this);
        }

        /**
         * Get the CourseRole bean that backs this Role
         */
        public CourseRole getDbRole()
        {
            // There is no synchronization, so concurrent first calls may each load the role; the
            // last assignment is kept.
            if(_dbRole == null)
            {
                try
                {
                    _dbRole = CourseRoleDbLoader.Default.getInstance().loadByCourseRole(this);
                }
                catch(KeyNotFoundException e)
                {
                    // Load failures are logged and null is returned, so callers must handle a null
                    // CourseRole.
                    LogServiceFactory.getInstance().logError("Failed to find db backing role for "+_identifier, e);
                }
                catch(PersistenceException e)
                {
                    LogServiceFactory.getInstance().logError("Failed to find db backing role for "+_identifier, e);
                }
            }

            return _dbRole;
        }

        /**
         * Retrieve all Roles as an array
         * @return  an array of all Roles
         */
        public static Role[] getAllCourseRoles()
        {
            return getValues();
        }

        /**
         * Retrieve all enumerations known by the system, including
         * the removable course roles loaded from the database.
         *
         * @return An array of all enumerations of this type.
         */
        public static Role[] getValues()
        {
            // Queries the database for removable roles on every call, and all role lookups in this
            // class go through here.
            Role[] fixedRoles = (Role[])getValues(Role.class);
            List<CourseRole> newRoles = null;
            try
            {
                newRoles = CourseRoleDbLoader.Default.getInstance().loadRemovable();
            }
            catch(PersistenceException pe)
            {
                // A persistence failure is logged and only the fixed roles are returned.
                _logger.logError("Error loading additional CourseRole objects", pe);
            }

            if(newRoles != null && !newRoles.isEmpty())
            {
                ArrayList<Role> roles = new ArrayList<Role>();
                for(Role role: fixedRoles)
                    roles.add(role);

                for (CourseRole role : newRoles)
                    roles.add(new Role(role.getIdentifier(), 100, role.getIdentifier()));

                return roles.toArray(new Role[roles.size()]);
            }

            return fixedRoles;
        }

        /**
         * Map from the enumeration string to the enumeration object.
         * <p>
         * The complete enumeration string includes the enumeration class name,
         * a colon, and then the field name of the enumeration instance.
         * For example:
         * <ul>
         *  <li>For the Role enumeration, the complete enumeration string would be
         *  <code>Role:STUDENT</code>.</li>
         *  <li>For the BbEnum enumeration, the complete enumeration string would be
         *  <code>BbEnum:DEFAULT</code>.</li>
         * </ul>
         * </p>
         * If the string is not recognized, the part after the last colon is mapped as a role identifier.
         * @param externalString the complete enumeration string
         * @return the instance of this class referenced in the string
         */
        public static Role fromExternalString(String externalString)
          throws IllegalArgumentException
        {
            try
            {
                return (Role) fromExternalString(externalString, Role.class);
            }
            catch(IllegalArgumentException iae)
            {
                // parse out string and use field name
                String fieldName = externalString.substring(externalString.lastIndexOf(':') + 1);
                return mapToUserCourseRole(fieldName);
            }
        }


        /**
         * <p>
         * Map the identifier to the enumeration object. Returns null
         * if the identifier does not belong to the enumeration of roles
         * </p>
         * @param identifier the subclassed Role's getIdentifier() value
         * @return the enum instance referenced by the identifier
         */
        public static Role fromIdentifier(String identifier)
        {
            Role[] roles = getValues();
            for (Role role : roles)
            {
                // Case-insensitive, unlike mapToUserCourseRole, which uses exact equals.
                if (StringUtil.isEqualIgnoreCase(role.getIdentifier(), identifier))
                    return role;
            }
            return null;
        }

        /**
         * <p>
         * Map from the field name to the enumeration object. This is the inverse of the
         * <code>toFieldName()</code> method.
         * </p>
         * @param fieldName the name of the variable corresponding to an enumeration instance
         * @return the instance of this class referenced by the field name
         * @throws IllegalArgumentException if the field name does not belong to
         *      the enumeration class
         */
        public static Role fromFieldName(String fieldName)
          throws IllegalArgumentException
        {
            return (Role)fromFieldName(fieldName, Role.class);
        }


        /**
         * Can be used by subclassed roles to map from a field value to one of the built-in enumeration elements
         * or to a dynamic role if new roles have been configured
         *
         * @param fieldName The field value
         * @param enumClass The subclass of the Role being requested
         * @return the matching enumeration element, or null if none is found
         * @throws IllegalArgumentException
         */
        public static BbEnum fromFieldName(String fieldName, Class<?> enumClass)
            throws IllegalArgumentException
        {
            return fromFieldName(fieldName, enumClass, false);
        }

        /**
         *
         * @param fieldName the field value to lookup
         * @param enumClass the required class
         * @param returnDefault if true returns a default object of the requested type if it's not found, otherwise returns null
         * @return the specified BbEnum
         * @throws IllegalArgumentException if isn't a supported class type
         */
        public static BbEnum fromFieldName(String fieldName, Class<?> enumClass, boolean returnDefault)
            throws IllegalArgumentException
        {
            try
            {
                return BbEnum.fromFieldName(fieldName, enumClass, returnDefault);
            }
            catch(IllegalArgumentException ie)
            {
                // Falls back to treating the field name as a role identifier, so with
                // returnDefault set an unknown name becomes a dynamic Role.
                return mapToUserCourseRole(fieldName, returnDefault);
            }
        }


        /**
         * get the identifer.
         * @return the identifier
         */
        public String getIdentifier()
        {
          return(_identifier);
        }

        /**
         * Maps a string object to a Role.
         *
         * @param identifier  the identifier String to map to.
         * @return a Role.
         */
        public static Role mapToUserCourseRole(String identifier)
        {
            return mapToUserCourseRole(identifier, true);
        }

        /**
         * Maps a string object to a Role.
         *
         * @param identifier  the identifier String to map to.
         * @param returnDefault  if true, a dynamic Role is created for an unknown identifier; otherwise null is returned
         * @return a Role.
         */
        public static Role mapToUserCourseRole(String identifier, boolean returnDefault)
        {
            Role result = null;
            Role[] builtinRoles = getValues();
            for (Role role : builtinRoles)
            {

                // A null identifier matches nothing, and with returnDefault set it produces a
                // dynamic Role with a null identifier.
                if(role.getIdentifier().equals(identifier))
                {
                    result = role;
                    break;
                }
            }

            if(result == null && returnDefault)
                result = new Role(identifier, 100, identifier); //return a dynamic object

            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if(obj != null && obj instanceof Role)
            {
                Role role = (Role)obj;
                // Equality and hashCode both use the field name, so a dynamic role equals a fixed
                // one that has the same field name.
                return role.toFieldName().equals(this.toFieldName());
            }

            return false;
        }

        @Override
        public int compareTo(Object obj)
        {
            if(obj == null)
                return 1;

            Role target = (Role)obj;
            // Orders alphabetically by field name, not by precedence; use comparePrecedence for
            // rank.
            return this.toFieldName().compareTo(target.toFieldName());
        }

        @Override
        public int hashCode()
        {
            return this.toFieldName().hashCode();
        }
    }
}
