/*
 * Names the attribute keys a CourseMembership stores its values under; every value here matches a
 * key that CourseMembership's constructor sets, so changing one breaks its lookups.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

/**
 * A definition of fields available on a CourseMembership
 *
 */
public interface CourseMembershipDef extends BbObjectDef
{
    public static final String CHILD_COURSE_ID = "ChildCourseId";

    public static final String COURSE_ID = "CourseId";

    public static final String DATA_SOURCE_ID = "DataSourceId";

    public static final String ENROLLMENT_DATE = "EnrollmentDate";

    public static final String FAVORITE_LINKS = "FavoriteLinks";

    public static final String HAS_CARTRIDGE_ACCESS = "HasCartridgeAccess";

    public static final String IMAGE_FILE = "ImageFile";

    public static final String INCLUDED_IN_ROSTER = "IncludedInRoster";

    public static final String INTRODUCTION = "Introduction";

    public static final String IS_AVAILABLE = "IsAvailable";

    public static final String LAST_ACCESS_DATE = "LastAccessDate";

    public static final String NOTES = "Notes";

    public static final String PERSONAL_INFO = "PersonalInfo";

    public static final String RECEIVE_EMAIL = "ReceiveEmail";

	/**
	 * Holds the role's identifier string, not the Role object, so getRole maps it back.
	 */
	public static final String ROLE = "Role";

	public static final String ROW_STATUS = "RowStatus";

	/**
	 * Holds the loaded User object; setUser also writes USER_ID.
	 */
	public static final String USER = "User";

	public static final String USER_ID = "UserId";
}
