/*
 * Translates between the single-character, short-string and integer codes kept in database columns
 * and the typed enumeration objects of the data layer. It also rebuilds content and discussion
 * hierarchies from flat lists, and binds or reads two-part primary keys through JDBC. Each code
 * pair has a reading method that falls back to the enumeration's DEFAULT for an unrecognised code,
 * and a writing method that throws RuntimeException for any value it does not list, so reads are
 * lenient and writes are strict. The tree builders link children to parents in two passes over a
 * flat result list. The id helpers pair setId on the way in with unmarshallId on the way out,
 * supplying MYSQL_PK2 or 1 whenever only a pk1 is available.
 */
package blackboard.persist.impl;

import blackboard.base.FormattedText;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.content.Content;
import blackboard.data.content.CourseDocument;
import blackboard.data.content.Folder;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Message;
import blackboard.data.role.RoleUtil;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: A collection of utility methods for converting enumeration
 * values and building/binding persisted ids.</p>
 */
public class Bb5Util
{
  /** The value used for the second PK when none is available */
  public static final int MYSQL_PK2 = 1;


  // For enumeration of Course.Enrollment
  private static final char  CHR_INSTRUCTOR_LED = 'I';
  /**
   * This is the same character as CHR_SELF_PACED; the two do not collide because each code is read
   * only by its own enumeration's converter.
   */
  private static final char  CHR_SELF_ENROLLMENT = 'S';

  // For enumeration of Course.Duration
  private static final char  CHR_CONTINUOUS = 'C';
  /**
   * Duration codes are upper case and charToDurationType upper-cases its input first, so 'r' and
   * 'R' both read as DATE_RANGE.
   */
  private static final char  CHR_DATE_RANGE = 'R';
  private static final char  CHR_FIXED_NUM_DAYS = 'D';

  // For enumeration of Course.Pace
  private static final char  CHR_SELF_PACED = 'S';

  // For enumeration of Course.ServiceLevel
  private static final char  CHR_COMMUNITY = 'c';
  /**
   * Service-level codes are lower case and charToServiceLevelType lower-cases its input first, so
   * 'F' also reads as FULL.
   */
  private static final char  CHR_FULL = 'f';
  private static final char  CHR_REGISTERED = 'r';
  private static final char  CHR_TEST_DRIVE = 't';

  // For enumeration of ButtonStyle.Type
  private static final String  STR_PATTERN = "pattern";
  /**
   * String codes are matched with equalsIgnoreCase on read but written back exactly as spelled
   * here, so a stored "SOLID" reads as SOLID and is written back as "solid".
   */
  private static final String  STR_SOLID = "solid";
  private static final String  STR_STRIPED = "striped";

  // For enumeration of ButtonStyle.Shape
  private static final String  STR_RECTANGULAR = "sq";
  /**
   * Shape codes are two letters; the readers also accept any casing, such as "RC".
   */
  private static final String  STR_ROUNDED_CORNERS = "rc";
  private static final String  STR_ROUNDED_ENDS = "re";

  // For enumeration of CalendarEntry.Type
  private static final String  STR_COURSE = "course";
  /**
   * Calendar entry types are stored as whole lower-case words.
   */
  private static final String  STR_INSTITUTION = "institution";
  private static final String  STR_PERSONAL = "personal";

  // For enumeration of CourseDocument.Area
  private static final String  STR_COURSE_INFORMATION = "co1";
  /**
   * Only these four area codes are recognised; any other string, such as "co5", reads as DEFAULT.
   */
  private static final String  STR_COURSE_DOCUMENTS = "co2";
  private static final String  STR_COURSE_ASSIGNMENTS = "co3";
  private static final String  STR_COURSE_BOOKS = "co4";

  // For enumeration of CourseDocument.Type
  private static final char  CHR_CONTENT = 'N';
  /**
   * Document type codes are upper case; the reader upper-cases its input, so 'y' reads as LESSON.
   */
  private static final char  CHR_LESSON = 'Y';
  private static final char  CHR_FILE_LESSON = 'F';

  // For enumeration of User.InstRole
  private static final int  NUM_STUDENT = 1;
  /**
   * Institution roles run from 1 to 7 with no gaps; 0 or 8 read as DEFAULT.
   */
  private static final int  NUM_FACULTY = 2;
  private static final int  NUM_STAFF = 3;
  private static final int  NUM_ALUMNI = 4;
  private static final int  NUM_PROSPECTIVE_STUDENT = 5;
  private static final int  NUM_GUEST = 6;
  private static final int  NUM_OTHER = 7;

  // For enumeration of User.SystemRole
  private static final char  CHR_SYSTEM_ADMIN = 'z';
  /**
   * System role codes are lower case; charToSystemRole lower-cases its input before each
   * comparison.
   */
  private static final char  CHR_SYSTEM_SUPPORT = 'h';
  private static final char  CHR_COURSE_CREATOR = 'c';
  private static final char  CHR_COURSE_SUPPORT = 'r';
  private static final char  CHR_ACCOUNT_ADMIN = 'a';
  private static final char  CHR_USER = 'n';
  private static final char  CHR_SYSTEM_GUEST = 'u';
  /**
   * This one constant is shared by the system-role and course-membership converters.
   */
  private static final char  CHR_NONE = 'N';

  // For User.Gender
  private static final String  STR_FEMALE = "F";
  /**
   * Gender codes are single letters; a null column is handled separately and maps to UNKNOWN.
   */
  private static final String  STR_MALE = "M";

  // For User.EducationLevel
  private static final int  NUM_K_8 = 8;
  /**
   * Education levels are not contiguous: 13 to 16 run consecutively, but 9 to 11, 17 and 19 have
   * no constant and read as DEFAULT.
   */
  private static final int  NUM_HIGH_SCHOOL = 12;
  private static final int  NUM_FRESHMAN = 13;
  private static final int  NUM_SOPHOMORE = 14;
  private static final int  NUM_JUNIOR = 15;
  private static final int  NUM_SENIOR = 16;
  private static final int  NUM_GRADUATE_SCHOOL = 18;
  private static final int  NUM_POST_GRADUATE_SCHOOL = 20;

  // For enumeration of CourseMembership.Role
  private static final char  CHR_INSTRUCTOR = 'p';
  /**
   * Membership role codes are compared exactly with no case folding, so 'p' reads as INSTRUCTOR
   * while 'P' reads as DEFAULT.
   */
  private static final char  CHR_TEACHING_ASSISTANT = 't';
  private static final char  CHR_COURSE_BUILDER = 'b';
  private static final char  CHR_GRADER = 'g';
  private static final char  CHR_STUDENT = 's';
  private static final char  CHR_MEMBERSHIP_GUEST = 'u';

  // For enumeration of Task.Priority
  private static final int  NUM_NONE = 0;
  /**
   * NUM_NONE is recognised only when reading; no writer produces it.
   */
  private static final int  NUM_LOW = 1;
  private static final int  NUM_NORMAL = 2;
  private static final int  NUM_HIGH = 3;

  // For Enumeration of Task.Type
  private static final int  NUM_COURSE = 0;
  /**
   * Task type 0 is course and 1 is personal; any other integer reads as DEFAULT.
   */
  private static final int  NUM_PERSONAL = 1;

  // For enumeration of TaskProgress.Status
  private static final int  NUM_NOT_STARTED = 0;
  /**
   * Progress status values run from 0 to 2.
   */
  private static final int  NUM_IN_PROGRESS = 1;
  private static final int  NUM_COMPLETED = 2;


  /**
   * Every field and method is static, so an instance carries nothing; the constructor body is
   * empty.
   */
  public Bb5Util()
  {
  }

  @Deprecated
  public static final Course.Enrollment charToEnrollmentType(char chr)
  {
    // Upper-casing first lets 'i' and 'I' both map to INSTRUCTOR_LED; any other character, such as
    // 'x', falls through to DEFAULT.
    chr = Character.toUpperCase(chr);
    if(chr==CHR_INSTRUCTOR_LED)
    {
      return Course.Enrollment.INSTRUCTOR_LED;
    }
    else if(chr==CHR_SELF_ENROLLMENT)
    {
      return Course.Enrollment.SELF_ENROLLMENT;
    }
    else
    {
      return Course.Enrollment.DEFAULT;
    }
  }

  @Deprecated
  public static final char enrollmentTypeToChar(Course.Enrollment type)
  {
    // The comparison is by reference. Anything that is not one of these two constants, null
    // included, reaches the exception.
    if(type==Course.Enrollment.INSTRUCTOR_LED)
      return CHR_INSTRUCTOR_LED;
    else if(type==Course.Enrollment.SELF_ENROLLMENT)
      return CHR_SELF_ENROLLMENT;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final Course.Duration charToDurationType(char chr)
  {
    // After upper-casing, 'c' becomes 'C' and reads as CONTINUOUS, and 'd' reads as
    // FIXED_NUM_DAYS.
    chr = Character.toUpperCase(chr);
    if(chr==CHR_CONTINUOUS)
    {
      return Course.Duration.CONTINUOUS;
    }
    else if(chr==CHR_DATE_RANGE)
    {
      return Course.Duration.DATE_RANGE;
    }
    else if(chr==CHR_FIXED_NUM_DAYS)
    {
      return Course.Duration.FIXED_NUM_DAYS;
    }
    else
    {
      return Course.Duration.DEFAULT;
    }
  }

  @Deprecated
  public static final char durationTypeToChar(Course.Duration type)
  {
    // Only the three listed durations have codes; any other value, null included, throws.
    if(type==Course.Duration.CONTINUOUS)
      return CHR_CONTINUOUS;
    else if(type==Course.Duration.DATE_RANGE)
      return CHR_DATE_RANGE;
    else if(type==Course.Duration.FIXED_NUM_DAYS)
      return CHR_FIXED_NUM_DAYS;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final Course.Pace charToPaceType(char chr)
  {
    // Pace reuses the enrollment code 'I' for INSTRUCTOR_LED and pairs it with 'S' for SELF_PACED.
    chr = Character.toUpperCase(chr);
    if(chr==CHR_INSTRUCTOR_LED)
    {
      return Course.Pace.INSTRUCTOR_LED;
    }
    else if(chr==CHR_SELF_PACED)
    {
      return Course.Pace.SELF_PACED;
    }
    else
    {
      return Course.Pace.DEFAULT;
    }
  }

  @Deprecated
  public static final char paceTypeToChar(Course.Pace type)
  {
    // INSTRUCTOR_LED is written as 'I', the same code the enrollment writer uses.
    if(type==Course.Pace.INSTRUCTOR_LED)
      return CHR_INSTRUCTOR_LED;
    else if(type==Course.Pace.SELF_PACED)
      return CHR_SELF_PACED;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final Course.ServiceLevel charToServiceLevelType(char chr)
  {
    // Service level folds to lower case, unlike the duration and enrollment readers, so 'T' reads
    // as TEST_DRIVE.
    chr = Character.toLowerCase(chr);
    if(chr==CHR_COMMUNITY)
    {
      return Course.ServiceLevel.COMMUNITY;
    }
    else if(chr==CHR_FULL)
    {
      return Course.ServiceLevel.FULL;
    }
    else if(chr==CHR_REGISTERED)
    {
      return Course.ServiceLevel.REGISTERED;
    }
    else if(chr==CHR_TEST_DRIVE)
    {
      return Course.ServiceLevel.TEST_DRIVE;
    }
    else
    {
      return Course.ServiceLevel.DEFAULT;
    }
  }

  @Deprecated
  public static final char serviceLevelTypeToChar(Course.ServiceLevel type)
  {
    // Each listed level writes its lower-case code; any other value throws.
    if(type==Course.ServiceLevel.COMMUNITY)
      return CHR_COMMUNITY;
    else if(type==Course.ServiceLevel.FULL)
      return CHR_FULL;
    else if(type==Course.ServiceLevel.REGISTERED)
      return CHR_REGISTERED;
    else if(type==Course.ServiceLevel.TEST_DRIVE)
      return CHR_TEST_DRIVE;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final ButtonStyle.Type stringToButtonStyleType(String style)
  {
    // Calling equalsIgnoreCase on a null style throws NullPointerException, because only
    // stringToGender checks for null.
    if(style.equalsIgnoreCase(STR_PATTERN))
    {
      return ButtonStyle.Type.PATTERN;
    }
    else if(style.equalsIgnoreCase(STR_SOLID))
    {
      return ButtonStyle.Type.SOLID;
    }
    else if(style.equalsIgnoreCase(STR_STRIPED))
    {
      return ButtonStyle.Type.STRIPED;
    }
    else
    {
      return ButtonStyle.Type.DEFAULT;
    }
  }

  @Deprecated
  public static final String buttonStyleTypeToString(ButtonStyle.Type type)
  {
    // Every listed type writes its lower-case word, whatever casing was originally read.
    if(type==ButtonStyle.Type.PATTERN)
      return STR_PATTERN;
    else if(type==ButtonStyle.Type.SOLID)
      return STR_SOLID;
    else if(type==ButtonStyle.Type.STRIPED)
      return STR_STRIPED;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final ButtonStyle.Shape stringToButtonStyleShape(String shape)
  {
    // A stored "SQ" matches ignoring case and reads as RECTANGULAR.
    if(shape.equalsIgnoreCase(STR_RECTANGULAR))
    {
      return ButtonStyle.Shape.RECTANGULAR;
    }
    else if(shape.equalsIgnoreCase(STR_ROUNDED_CORNERS))
    {
      return ButtonStyle.Shape.ROUNDED_CORNERS;
    }
    else if(shape.equalsIgnoreCase(STR_ROUNDED_ENDS))
    {
      return ButtonStyle.Shape.ROUNDED_ENDS;
    }
    else
    {
      return ButtonStyle.Shape.DEFAULT;
    }
  }

  @Deprecated
  public static final String buttonStyleShapeToString(ButtonStyle.Shape type)
  {
    // Only the three listed shapes have codes; any other value throws.
    if(type==ButtonStyle.Shape.RECTANGULAR)
      return STR_RECTANGULAR;
    else if(type==ButtonStyle.Shape.ROUNDED_CORNERS)
      return STR_ROUNDED_CORNERS;
    else if(type==ButtonStyle.Shape.ROUNDED_ENDS)
      return STR_ROUNDED_ENDS;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final CalendarEntry.Type stringToCalendarEntryType(String type)
  {
    // A null type throws NullPointerException at the first equalsIgnoreCase call.
    if(type.equalsIgnoreCase(STR_COURSE))
    {
      return CalendarEntry.Type.COURSE;
    }
    else if(type.equalsIgnoreCase(STR_INSTITUTION))
    {
      return CalendarEntry.Type.INSTITUTION;
    }
    else if(type.equalsIgnoreCase(STR_PERSONAL))
    {
      return CalendarEntry.Type.PERSONAL;
    }
    else
    {
      return CalendarEntry.Type.DEFAULT;
    }
  }

  @Deprecated
  public static final String calendarEntryTypeToString(CalendarEntry.Type type)
  {
    // The three listed types are written as lower-case words; anything else throws.
    if(type==CalendarEntry.Type.COURSE)
      return STR_COURSE;
    else if(type==CalendarEntry.Type.INSTITUTION)
      return STR_INSTITUTION;
    else if(type==CalendarEntry.Type.PERSONAL)
      return STR_PERSONAL;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final CourseDocument.Area stringToCourseDocumentArea(String type)
  {
    // Matching ignores case, so "CO3" reads as COURSE_ASSIGNMENTS.
    if(type.equalsIgnoreCase(STR_COURSE_INFORMATION))
    {
      return CourseDocument.Area.COURSE_INFORMATION;
    }
    else if(type.equalsIgnoreCase(STR_COURSE_DOCUMENTS))
    {
      return CourseDocument.Area.COURSE_DOCUMENTS;
    }
    else if(type.equalsIgnoreCase(STR_COURSE_ASSIGNMENTS))
    {
      return CourseDocument.Area.COURSE_ASSIGNMENTS;
    }
    else if(type.equalsIgnoreCase(STR_COURSE_BOOKS))
    {
      return CourseDocument.Area.COURSE_BOOKS;
    }
    else
    {
      return CourseDocument.Area.DEFAULT;
    }
  }

  @Deprecated
  public static final String courseDocumentAreaToString(CourseDocument.Area area)
  {
    // Each listed area is written back as its lower-case code.
    if(area==CourseDocument.Area.COURSE_INFORMATION)
      return STR_COURSE_INFORMATION;
    else if(area==CourseDocument.Area.COURSE_DOCUMENTS)
      return STR_COURSE_DOCUMENTS;
    else if(area==CourseDocument.Area.COURSE_ASSIGNMENTS)
      return STR_COURSE_ASSIGNMENTS;
    else if(area==CourseDocument.Area.COURSE_BOOKS)
      return STR_COURSE_BOOKS;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final CourseDocument.Type charToCourseDocumentType(char chr)
  {
    // After upper-casing, 'n' reads as CONTENT and 'f' reads as FILE_ONLY_LESSON.
    chr = Character.toUpperCase(chr);
    if(chr==CHR_CONTENT)
    {
      return CourseDocument.Type.CONTENT;
    }
    else if(chr==CHR_LESSON)
    {
      return CourseDocument.Type.LESSON;
    }
    else if(chr==CHR_FILE_LESSON)
    {
      return CourseDocument.Type.FILE_ONLY_LESSON;
    }
    else
    {
      return CourseDocument.Type.DEFAULT;
    }
  }

  @Deprecated
  public static final char courseDocumentTypeToChar(CourseDocument.Type type)
  {
    // FILE_ONLY_LESSON is written as 'F'; any type outside the three listed throws.
    if(type==CourseDocument.Type.CONTENT)
      return CHR_CONTENT;
    else if(type==CourseDocument.Type.LESSON)
      return CHR_LESSON;
    else if(type==CourseDocument.Type.FILE_ONLY_LESSON)
      return CHR_FILE_LESSON;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final User.InstRole intToInstitutionRole(int role)
  {
    // These are plain integer comparisons, so negative values also read as DEFAULT.
    if(role==NUM_STUDENT)
    {
      return User.InstRole.STUDENT;
    }
    else if(role==NUM_FACULTY)
    {
      return User.InstRole.FACULTY;
    }
    else if(role==NUM_STAFF)
    {
      return User.InstRole.STAFF;
    }
    else if(role==NUM_ALUMNI)
    {
      return User.InstRole.ALUMNI;
    }
    else if(role==NUM_PROSPECTIVE_STUDENT)
    {
      return User.InstRole.PROSPECTIVE_STUDENT;
    }
    else if(role==NUM_GUEST)
    {
      return User.InstRole.GUEST;
    }
    else if(role==NUM_OTHER)
    {
      return User.InstRole.OTHER;
    }
    else
    {
      return User.InstRole.DEFAULT;
    }
  }

  @Deprecated
  public static final int institutionRoleToInt(User.InstRole role)
  {
    // Each listed role writes its number from 1 to 7; any other value throws.
    if(role==User.InstRole.STUDENT)
      return NUM_STUDENT;
    else if(role==User.InstRole.FACULTY)
      return NUM_FACULTY;
    else if(role==User.InstRole.STAFF)
      return NUM_STAFF;
    else if(role==User.InstRole.ALUMNI)
      return NUM_ALUMNI;
    else if(role==User.InstRole.PROSPECTIVE_STUDENT)
      return NUM_PROSPECTIVE_STUDENT;
    else if(role==User.InstRole.GUEST)
      return NUM_GUEST;
    else if(role==User.InstRole.OTHER)
      return NUM_OTHER;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final User.SystemRole charToSystemRole(char role)
  {
    // The input is lower-cased before each comparison, so 'Z' also reads as SYSTEM_ADMIN.
    if(Character.toLowerCase(role)==CHR_SYSTEM_ADMIN)
    {
      return User.SystemRole.SYSTEM_ADMIN;
    }
    else if(Character.toLowerCase(role)==CHR_SYSTEM_SUPPORT)
    {
      return User.SystemRole.SYSTEM_SUPPORT;
    }
    else if(Character.toLowerCase(role)==CHR_COURSE_CREATOR)
    {
      return User.SystemRole.COURSE_CREATOR;
    }
    else if(Character.toLowerCase(role)==CHR_COURSE_SUPPORT)
    {
      return User.SystemRole.COURSE_SUPPORT;
    }
    else if(Character.toLowerCase(role)==CHR_ACCOUNT_ADMIN)
    {
      return User.SystemRole.ACCOUNT_ADMIN;
    }
    else if(Character.toLowerCase(role)==CHR_USER)
    {
      return User.SystemRole.USER;
    }
    else if(Character.toLowerCase(role)==CHR_SYSTEM_GUEST)
    {
      return User.SystemRole.GUEST;
    }
    else if(Character.toLowerCase(role)==CHR_NONE)
    {
      return User.SystemRole.NONE;
    }
    else
    {
      return User.SystemRole.DEFAULT;
    }
  }

  @Deprecated
  public static final char systemRoleToChar(User.SystemRole role)
  {
    // GUEST is written as 'u', the same character the course-membership guest code uses.
    if(role==User.SystemRole.SYSTEM_ADMIN)
      return CHR_SYSTEM_ADMIN;
    else if(role==User.SystemRole.SYSTEM_SUPPORT)
      return CHR_SYSTEM_SUPPORT;
    else if(role==User.SystemRole.COURSE_CREATOR)
      return CHR_COURSE_CREATOR;
    else if(role==User.SystemRole.COURSE_SUPPORT)
      return CHR_COURSE_SUPPORT;
    else if(role==User.SystemRole.ACCOUNT_ADMIN)
      return CHR_ACCOUNT_ADMIN;
    else if(role==User.SystemRole.USER)
      return CHR_USER;
    else if(role==User.SystemRole.GUEST)
      return CHR_SYSTEM_GUEST;
    else if(role==User.SystemRole.NONE)
      return CHR_NONE;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final User.Gender stringToGender(String gender)
  {
    // Null is tested first because the equalsIgnoreCase calls below would otherwise throw, and a
    // null column reads as UNKNOWN.
    if(gender==null)
    {
      return User.Gender.UNKNOWN;
    }
    else if(gender.equalsIgnoreCase(STR_FEMALE))
    {
      return User.Gender.FEMALE;
    }
    else if(gender.equalsIgnoreCase(STR_MALE))
    {
      return User.Gender.MALE;
    }
    else
    {
      // Any other non-null string, such as "X", reads as DEFAULT rather than UNKNOWN.
      return User.Gender.DEFAULT;
    }
  }

  @Deprecated
  public static final String genderToString(User.Gender gender)
  {
    // UNKNOWN writes null, so the null check in stringToGender completes the round trip: null
    // reads as UNKNOWN and is written back as null.
    if(gender==User.Gender.FEMALE)
      return STR_FEMALE;
    else if(gender==User.Gender.MALE)
      return STR_MALE;
    else if(gender==User.Gender.UNKNOWN)
      return null;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final User.EducationLevel intToEducationLevel(int value)
  {
    // For example, 16 reads as SENIOR while 17 falls through every branch to DEFAULT.
    if(value==NUM_K_8)
    {
      return User.EducationLevel.K_8;
    }
    else if(value==NUM_HIGH_SCHOOL)
    {
      return User.EducationLevel.HIGH_SCHOOL;
    }
    else if(value==NUM_FRESHMAN)
    {
      return User.EducationLevel.FRESHMAN;
    }
    else if(value==NUM_SOPHOMORE)
    {
      return User.EducationLevel.SOPHOMORE;
    }
    else if(value==NUM_JUNIOR)
    {
      return User.EducationLevel.JUNIOR;
    }
    else if(value==NUM_SENIOR)
    {
      return User.EducationLevel.SENIOR;
    }
    else if(value==NUM_GRADUATE_SCHOOL)
    {
      return User.EducationLevel.GRADUATE_SCHOOL;
    }
    else if(value==NUM_POST_GRADUATE_SCHOOL)
    {
      return User.EducationLevel.POST_GRADUATE_SCHOOL;
    }
    else
    {
      return User.EducationLevel.DEFAULT;
    }
  }

  @Deprecated
  public static final int educationLevelToInt(User.EducationLevel priority)
  {
    // Each listed level is written back as its number; any other value throws.
    if(priority==User.EducationLevel.K_8)
      return NUM_K_8;
    else if(priority==User.EducationLevel.HIGH_SCHOOL)
      return NUM_HIGH_SCHOOL;
    else if(priority==User.EducationLevel.FRESHMAN)
      return NUM_FRESHMAN;
    else if(priority==User.EducationLevel.SOPHOMORE)
      return NUM_SOPHOMORE;
    else if(priority==User.EducationLevel.JUNIOR)
      return NUM_JUNIOR;
    else if(priority==User.EducationLevel.SENIOR)
      return NUM_SENIOR;
    else if(priority==User.EducationLevel.GRADUATE_SCHOOL)
      return NUM_GRADUATE_SCHOOL;
    else if(priority==User.EducationLevel.POST_GRADUATE_SCHOOL)
      return NUM_POST_GRADUATE_SCHOOL;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final CourseMembership.Role charToCourseMembershipRole(char role)
  {
    // The code is compared as given, so upper-case role codes other than CHR_NONE read as DEFAULT.
    if(role==CHR_INSTRUCTOR)
    {
      return CourseMembership.Role.INSTRUCTOR;
    }
    else if(role==CHR_TEACHING_ASSISTANT)
    {
      return CourseMembership.Role.TEACHING_ASSISTANT;
    }
    else if(role==CHR_COURSE_BUILDER)
    {
      return CourseMembership.Role.COURSE_BUILDER;
    }
    else if(role==CHR_GRADER)
    {
      return CourseMembership.Role.GRADER;
    }
    else if(role==CHR_STUDENT)
    {
      return CourseMembership.Role.STUDENT;
    }
    else if(role==CHR_MEMBERSHIP_GUEST)
    {
      return CourseMembership.Role.GUEST;
    }
    else if(role==CHR_NONE)
    {
      return CourseMembership.Role.NONE;
    }
    else
    {
      return CourseMembership.Role.DEFAULT;
    }
  }

  @Deprecated
  public static final char courseMembershipRoleToChar(CourseMembership.Role role)
  {
    // The instructor test goes through RoleUtil.isInstructorRole instead of ==, so any role that
    // method accepts is written as 'p'. Because this test runs first, it takes precedence over the
    // exact comparisons below.
    if(RoleUtil.isInstructorRole(role))
    {
      return CHR_INSTRUCTOR;
    }
    else if(role==CourseMembership.Role.TEACHING_ASSISTANT)
    {
      return CHR_TEACHING_ASSISTANT;
    }
    else if(role==CourseMembership.Role.COURSE_BUILDER)
    {
      return CHR_COURSE_BUILDER;
    }
    else if(role==CourseMembership.Role.GRADER)
    {
      return CHR_GRADER;
    }
    else if(role==CourseMembership.Role.STUDENT)
    {
      return CHR_STUDENT;
    }
    else if(role==CourseMembership.Role.GUEST)
    {
      return CHR_MEMBERSHIP_GUEST;
    }
    else if(role==CourseMembership.Role.NONE)
    {
      return CHR_NONE;
    }
    else
    {
      // Any role not matched above, null included, ends here.
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  @Deprecated
  public static final Task.Priority intToTaskPriority(int value)
  {
    // Both 0 and 2 read as NORMAL, so a stored 0 is written back as 2 by taskPriorityToInt.
    if(value==NUM_NONE)
    {
      return Task.Priority.NORMAL;
    }
    else if(value==NUM_LOW)
    {
      return Task.Priority.LOW;
    }
    else if(value==NUM_NORMAL)
    {
      return Task.Priority.NORMAL;
    }
    else if(value==NUM_HIGH)
    {
      return Task.Priority.HIGH;
    }
    else
    {
      return Task.Priority.DEFAULT;
    }
  }

  @Deprecated
  public static final int taskPriorityToInt(Task.Priority priority)
  {
    // No branch returns NUM_NONE, so written priorities are always 1, 2 or 3.
    if(priority==Task.Priority.LOW)
      return NUM_LOW;
    else if(priority==Task.Priority.NORMAL)
      return NUM_NORMAL;
    else if(priority==Task.Priority.HIGH)
      return NUM_HIGH;
    else
      throw new RuntimeException("Unknown enumeration value provided.");
  }

  @Deprecated
  public static final Task.Type intToTaskType(int type)
  {
    // Only 0 and 1 are recognised; for example, 2 reads as DEFAULT.
    if(type==NUM_COURSE)
    {
      return Task.Type.COURSE;
    }
    else if(type==NUM_PERSONAL)
    {
      return Task.Type.PERSONAL;
    }
    else
    {
      return Task.Type.DEFAULT;
    }
  }

  @Deprecated
  public static final int taskTypeToInt(Task.Type type)
  {
    // COURSE writes 0 and PERSONAL writes 1; anything else throws.
    if(type==Task.Type.COURSE)
    {
      return NUM_COURSE;
    }
    else if(type==Task.Type.PERSONAL)
    {
      return NUM_PERSONAL;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  @Deprecated
  public static final TaskProgress.Status intToTaskProgressStatus(int value)
  {
    // For example, 1 reads as IN_PROGRESS and 3 reads as DEFAULT.
    if(value==NUM_NOT_STARTED)
    {
      return TaskProgress.Status.NOT_STARTED;
    }
    else if(value==NUM_IN_PROGRESS)
    {
      return TaskProgress.Status.IN_PROGRESS;
    }
    else if(value==NUM_COMPLETED)
    {
      return TaskProgress.Status.COMPLETED;
    }
    else
    {
      return TaskProgress.Status.DEFAULT;
    }
  }

  @Deprecated
  public static final int taskProgressStatusToInt(TaskProgress.Status status)
  {
    // Only the three listed statuses have numbers; any other value throws.
    if(status==TaskProgress.Status.NOT_STARTED)
    {
      return NUM_NOT_STARTED;
    }
    else if(status==TaskProgress.Status.IN_PROGRESS)
    {
      return NUM_IN_PROGRESS;
    }
    else if(status==TaskProgress.Status.COMPLETED)
    {
      return NUM_COMPLETED;
    }
    else
    {
      throw new RuntimeException("Unknown enumeration value provided.");
    }
  }

  /**
   * @param breakInd whether line breaks are honoured
   * @param preformatInd whether the text is preformatted
   * @return the matching FormattedText.Type
   */
  @Deprecated
  public static final FormattedText.Type msgFlagsToFormatType(boolean breakInd, boolean preformatInd)
  {
    // Truth table: break and no preformat gives SMART_TEXT, neither gives HTML, and both give
    // PLAIN_TEXT. Preformat without break is the only remaining case and gives DEFAULT.
    if(breakInd && (!preformatInd))
    {
      return FormattedText.Type.SMART_TEXT;
    }
    else if((!breakInd) && (!preformatInd))
    {
      return FormattedText.Type.HTML;
    }
    else if(breakInd && preformatInd)
    {
      return FormattedText.Type.PLAIN_TEXT;
    }
    else
    {
      return FormattedText.Type.DEFAULT;
    }
  }

  /**
   * @param format the text format type
   * @return boolean LineBreakInd
   */
  @Deprecated
  public static final boolean toLineBreakInd(FormattedText.Type format)
  {
    // PLAIN_TEXT and SMART_TEXT give true and HTML gives false, matching the break flag that
    // msgFlagsToFormatType expects for those three types.
    if(format==FormattedText.Type.PLAIN_TEXT || format==FormattedText.Type.SMART_TEXT)
      return true;
    else
      return false;
  }


  /**
   * @param format the text format type
   * @return boolean HtmlInd
   */
  @Deprecated
  public static final boolean toHtmlInd(FormattedText.Type format)
  {
    // SMART_TEXT and HTML give true, while PLAIN_TEXT, DEFAULT and null give false.
    if(format==FormattedText.Type.SMART_TEXT || format==FormattedText.Type.HTML)
      return true;
    else
      return false;
  }

  /**
   * Links a flat list of content into a folder tree and returns the folder that has no parent.
   * Children are added to their parent Folder through addContent, so the returned root reaches the
   * rest through those links.
   */
  public static final Folder buildContentTree(List<Content> resultsList) {
    Folder topFolder = null;
    // Hashtable rejects null keys, so a folder whose getId() returns null makes put throw
    // NullPointerException.
    Map<Id,Content> folders = new Hashtable<Id,Content>();
    final int listLength=resultsList.size();

    //
    // First collect all IDs of the folders
    //
    Content ct;
    // The first pass indexes every folder before anything is attached, so a child listed before
    // its parent still finds it in the second pass.
    for ( int i=0; i<listLength; i++ ) {
      ct = resultsList.get ( i );
      if ( ct instanceof Folder ) {
        folders.put ( ct.getId(), ct );
        // The root is a folder with an unset parent id. If several exist, the last one in the list
        // wins; if none exist, the method returns null even though folders are still linked to
        // each other.
        if ( ! ct.getParentId().isSet() ) topFolder = (Folder) ct;
      }
    }

    //
    // Now look through for items and add them to a folder
    //
    Folder target;
    for ( int i=0; i<listLength; i++ ) {
      ct = resultsList.get ( i );
      // Folders are attached here as well as plain items, which builds nested levels. Content
      // whose parent is not a folder in the list is attached nowhere and is not reachable from the
      // returned root.
      if ( ct.getParentId().isSet() ) {
        // The cast cannot fail because the map is filled only with Folder instances in the first
        // pass.
        target = (Folder) folders.get ( ct.getParentId() );
        if ( target != null ) target.addContent ( ct );
      }
    }

    // The returned value is whatever the first pass chose as the root, or null when no folder
    // lacks a parent.
    return topFolder;
  }

  /**
   * Links a flat list of messages into reply threads by calling appendResponse on each parent, and
   * returns the top-level messages.
   */
  public static final List<Message> buildMessageTree(List<Message> resultsList) {
    List<Message> topMsgs = new ArrayList<Message>();

    final int listLength=resultsList.size();
    // The map is sized to the list length because every message is stored, not only the roots.
    Map<Id,Message> folders = new Hashtable<Id,Message> ( listLength );

    //First collect all IDs of the messages
    Message message;
    Iterator<Message> itr = resultsList.iterator();
    while (itr.hasNext()) {
      message = (Message) itr.next();
      // Indexing every message, replies included, lets a reply to a reply find its parent in the
      // second pass.
      folders.put ( message.getId(), message );
      // Roots are collected in list order, so the returned list keeps the order of the input.
      if ( ! message.getParentId().isSet() )
        topMsgs.add ( message );
    }

    //
    // Now look through for replies and append them to their parent message.
    //
    itr = resultsList.iterator();
    while (itr.hasNext()) {
      message = (Message) itr.next();
      // Replies are appended to their parent in list order, so each thread follows the order of
      // resultsList.
      if ( message.getParentId().isSet() ) {
        Message target = (Message) folders.get ( message.getParentId() );

        // A reply whose parent is not in the list is dropped and appears neither as a root nor as
        // a response.
        if ( target != null )
          target.appendResponse ( message );
      }
    }

    // An empty input gives an empty list, not null.
    return topMsgs;
  }

  //
  // Returns the pk1 value of a set PkId, otherwise null.
  //
  public static final Object getIdValue(Id id) {
    // A null id, an unset id, or an id that is not a PkId each give null; otherwise the pk1 value
    // is returned boxed as an Object.
    if ( id != null && id.isSet() && id instanceof PkId )
      return ((PkId)id).getPk1();
    else
      return null;
  }

  //
  // Binds both pk values of an id; an unset id binds a null pk1 and the default pk2.
  //
  public static final void setId(PreparedStatement stmt, int pk1ColNum, int pk2ColNum, Id targetId) throws SQLException {
    // Both parameters are always bound, so the statement never runs with an unbound placeholder
    // whichever branch is taken.
    if ( targetId != null && targetId.isSet() && targetId instanceof PkId ) {
      PkId id = (PkId)targetId;
      stmt.setInt( pk1ColNum, id.getPk1() );
      stmt.setInt( pk2ColNum, id.getPk2() );
    } else {
      // pk1 is bound as SQL NULL typed NUMERIC, while pk2 still receives MYSQL_PK2, which is 1.
      stmt.setNull( pk1ColNum, Types.NUMERIC );
      stmt.setInt( pk2ColNum, Bb5Util.MYSQL_PK2 );
    }
  }


  //
  // Builds an id from the pk1 and pk2 columns.
  //
  public static final Id unmarshallId(ResultSet rst, String pk1Col, String pk2Col, DataType dataType, Container container) throws SQLException {
    // JDBC getInt returns 0 for SQL NULL, so wasNull must be checked right after each read and
    // before any other column is read.
    int iPk1 = rst.getInt( pk1Col );
    if ( !rst.wasNull() ) {
      int iPk2 = rst.getInt( pk2Col );
      if ( !rst.wasNull() ) {
        // Construct an id based on the provided pk values and data type
        try {
          // When the PkId constructor rejects the values with IllegalArgumentException, UNSET_ID
          // is returned. Callers therefore see null for a NULL column but UNSET_ID for rejected
          // values.
          return new PkId(container, dataType, iPk1, iPk2);
        } catch (IllegalArgumentException iae) {
          return Id.UNSET_ID;
        }
      } else {
        // The pk2 column was not set, but the caller expected it to be
        return null;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }

  /**
   * This works the same as the name-based overload but selects columns by position.
   */
  public static final Id unmarshallId(ResultSet rst, int pk1Col, int pk2Col, DataType dataType, Container container) throws SQLException {
    int iPk1 = rst.getInt( pk1Col );
    if ( !rst.wasNull() ) {
      int iPk2 = rst.getInt( pk2Col );
      if ( !rst.wasNull() ) {
        // Construct an id based on the provided pk values and data type
        try {
          return new PkId(container, dataType, iPk1, iPk2);
        } catch (IllegalArgumentException iae) {
          return Id.UNSET_ID;
        }
      } else {
        // The pk2 column was not set, but the caller expected it to be
        return null;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }

  /**
   * This reads pk1 and pk2 from output parameters of a stored-procedure call instead of a result
   * set, with the same null and UNSET_ID rules.
   */
  public static final Id unmarshallId(CallableStatement stmt, int pk1Col, int pk2Col, DataType dataType, Container container) throws SQLException {
    int iPk1 = stmt.getInt( pk1Col );
    if ( !stmt.wasNull() ) {
      int iPk2 = stmt.getInt( pk2Col );
      if ( !stmt.wasNull() ) {
        // Construct an id based on the provided pk values and data type
        try {
          return new PkId(container, dataType, iPk1, iPk2);
        } catch (IllegalArgumentException iae) {
          return Id.UNSET_ID;
        }
      } else {
        // The pk2 column was not set, but the caller expected it to be
        return null;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }


  //
  // Binds only the pk1 value of an id; an unset id binds null.
  //
  public static final void setId(PreparedStatement stmt, int pk1ColNum, Id targetId) throws SQLException {
    // An unset, null or non-PkId id binds pk1 as SQL NULL; pk2 is left for the caller to handle.
    if ( targetId != null && targetId.isSet() && targetId instanceof PkId ) {
      PkId id = (PkId)targetId;
      stmt.setInt( pk1ColNum, id.getPk1() );
    } else {
      stmt.setNull( pk1ColNum, Types.NUMERIC );
    }
  }

  //
  // Builds an id from the pk1 column, using 1 for pk2.
  //
  public static final Id unmarshallId(ResultSet rst, String pk1Col, DataType dataType, Container container) throws SQLException {
    // pk2 is fixed at 1, the same value setId binds as MYSQL_PK2, so ids written by the
    // single-column setId read back with that pk2.
    int iPk1 = rst.getInt( pk1Col );
    if ( !rst.wasNull() ) {
      // Construct an id based on the provided pk values and data type
      try {
        return new PkId(container, dataType, iPk1, 1);
      } catch (IllegalArgumentException iae) {
        return Id.UNSET_ID;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }

  /**
   * This is the positional form of the single-column reader, with the same fixed pk2 of 1.
   */
  public static final Id unmarshallId(ResultSet rst, int pk1Col, DataType dataType, Container container) throws SQLException {
    int iPk1 = rst.getInt( pk1Col );
    if ( !rst.wasNull() ) {
      // Construct an id based on the provided pk values and data type
      try {
        return new PkId(container, dataType, iPk1, 1);
      } catch (IllegalArgumentException iae) {
        return Id.UNSET_ID;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }

  /**
   * This reads one output parameter of a CallableStatement; a NULL output gives null, and a value
   * PkId rejects gives UNSET_ID.
   */
  public static final Id unmarshallId(CallableStatement stmt, int pk1Col, DataType dataType, Container container) throws SQLException {
    int iPk1 = stmt.getInt( pk1Col );
    if ( !stmt.wasNull() ) {
      // Construct an id based on the provided pk values and data type
      try {
        return new PkId(container, dataType, iPk1, 1);
      } catch (IllegalArgumentException iae) {
        return Id.UNSET_ID;
      }
    } else {
      // The pk1 column was not set, so return null for the id
      return null;
    }
  }
}
