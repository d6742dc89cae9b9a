/*
 * Attribute-map key names for Course, in the same pattern as the other Def interfaces here. In
 * that pattern, a data class reads and writes each property under one of these strings. Values are
 * mostly the constant name in camel case.
 */
package blackboard.data.course;

import blackboard.data.BbObjectDef;

/**
 * Definitional interface for {@link Course}.
 */
public interface CourseDef extends BbObjectDef
{
  // --------------------------------------------------------------------------
  // Instance variables: Persistent attributes
  // --------------------------------------------------------------------------
  public static final String ABSOLUTE_LIMIT = "AbsoluteLimit";
  /**
   * The string value, not the constant name, is the lookup key, so changing a value changes every
   * read and write that uses it.
   */
  public static final String ALLOW_GUESTS = "AllowGuests";
  public static final String ALLOW_OBSERVERS = "AllowObservers";
  public static final String DEFAULT_CONTENT_VIEW = "DefaultContentView";
  public static final String BANNER_IMAGE_FILE = "BannerImageFile";
  public static final String BATCH_UID = "BatchUid";
  public static final String BUTTON_STYLE = "ButtonStyle";
  /**
   * The object keys and their Id keys, such as ButtonStyle and ButtonStyleId, are separate strings
   * and so name separate entries. Classification shows this pattern by keeping PARENT and
   * PARENT_ID side by side.
   */
  public static final String BUTTON_STYLE_ID = "ButtonStyleId";
  public static final String CARTRIDGE = "Cartridge";
  public static final String CARTRIDGE_ID = "CartridgeId";
  public static final String CLASSIFICATION = "Classification";
  public static final String CLASSIFICATION_ID = "ClassificationId";
  public static final String COURSE_ID = "CourseId";
  public static final String DATA_SOURCE_ID = "DataSourceId";
  public static final String DESCRIPTION = "Description";
  public static final String DURATION_TYPE = "DurationType";
  public static final String END_DATE = "EndDate";
  public static final String ENROLLMENT_ACCESS_CODE = "EnrollmentAccessCode";
  public static final String ENROLLMENT_END_DATE = "EnrollmentEndDate";
  public static final String ENROLLMENT_START_DATE = "EnrollmentStartDate";
  public static final String ENROLLMENT_TYPE = "EnrollmentType";
  public static final String FEE = "Fee";
  public static final String HAS_DESCRIPTION_PAGE = "HasDescriptionPage";
  public static final String INSTITUTION_NAME = "InstitutionName";
  public static final String INSTRUCTORS = "Instructors";
  public static final String IS_LOCALE_ENFORCED = "IsLocaleEnforced";
  public static final String LOCALE = "Locale";
  public static final String IS_AVAILABLE = "IsAvailable";
  public static final String IS_LOCKED_OUT = "IsLockedOut";
  public static final String IS_NAV_COLLAPSIBLE = "IsNavCollapsible";
  public static final String NAV_COLOR_BG = "NavColorBg";
  public static final String NAV_COLOR_FG = "NavColorFg";
  public static final String NAV_STYLE = "NavStyle";
  public static final String NUM_DAYS_OF_USE = "NumDaysOfUse";
  public static final String PACE_TYPE = "PaceType";
  public static final String REGISTRY = "Registry";
  public static final String ROW_STATUS = "RowStatus";
  public static final String SERVICE_LEVEL_TYPE = "ServiceLevelType";
  public static final String SHOW_IN_CATALOG = "ShowInCatalog";
  public static final String SOFT_LIMIT = "SoftLimit";
  public static final String SOURCEDID_SOURCE = "SourcedidSource";
  public static final String START_DATE = "StartDate";
  public static final String TARGET_AUDIENCE_ID = "TargetAudienceId";
  public static final String TITLE = "Title";
  public static final String UPLOAD_LIMIT = "UploadLimit";
  /**
   * The key string is AsmtUpgradeVersion and does not match the constant's name, so a search by
   * name alone misses it.
   */
  public static final String ASSESSMENT_UPGRADE_VERSION = "AsmtUpgradeVersion";
}
