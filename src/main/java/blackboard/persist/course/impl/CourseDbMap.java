/*
 * Maps the Course data object onto the course_main table and chooses which class to create for
 * each loaded row. A static block builds one shared MAP, which is an instance of this class, and
 * adds one mapping per property, pairing a property name with a column. The six enum mappings are
 * also kept in public static fields. When a row is read, newObjectInstance looks up the
 * ServiceLevelType mapping by name in that same map. It returns an Organization for community rows
 * and a Course otherwise, so that mapping must stay registered under that exact name.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Classification;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Extends DbBbObjectMap only to override newObjectInstance; the constructor passes the class and
 * table name straight to the parent.
 */
public class CourseDbMap extends DbBbObjectMap
{

  public CourseDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  // Uses the ServiceLevelType field to decide whether the row is a Course
  // or an Organization.

  public Object newObjectInstance(ResultSet rst, String strTableAlias)
      throws SQLException, PersistenceException
  {
    // The lookup is by name, so it depends on SERVICE_LEVEL_TYPE_MAPPING being added under
    // "ServiceLevelType" in the static block; renaming one side without the other leaves this
    // lookup without its mapping.
    DbMapping map = getMapping("ServiceLevelType");
    // The service_level column is decoded through the bindings set below, so "C" yields COMMUNITY
    // and "F" yields FULL.
    Course.ServiceLevel type = (Course.ServiceLevel) map.unmarshall(null, rst, strTableAlias);

    // Only COMMUNITY selects Organization; FULL, REGISTERED, TEST_DRIVE, SYSTEM and a null result
    // all fall through to a plain Course.
    if (Course.ServiceLevel.COMMUNITY == type) {
      return (new Organization());
    } else {
      return (new Course());
    }
  }

  /**
   * This is the single shared map for course_main. Because it is a CourseDbMap, every row read
   * through it passes through newObjectInstance above.
   */
  public static final DbObjectMap MAP;

  /**
   * These enum mappings are both added to MAP and exposed as public static fields, so code outside
   * this class can reach the same code-to-enum bindings.
   */
  public static final DbBbEnumMapping ENROLLMENT_TYPE_MAPPING;
  public static final DbBbEnumMapping DURATION_TYPE_MAPPING;
  public static final DbBbEnumMapping PACE_TYPE_MAPPING;
  public static final DbBbEnumMapping SERVICE_LEVEL_TYPE_MAPPING;
  public static final DbBbEnumMapping NAV_STYLE_MAPPING;
  public static final DbBbEnumMapping CONTENTVIEW_TYPE_MAPPING;
 
  static
  {
    // MAP must be created first because every mapping below is added to it.
    MAP = new CourseDbMap(Course.class, "course_main");

    // The primary key pk1 maps to id and passes Use.OUTPUT and Use.NONE. Its last argument is
    // true, while every other id mapping here passes false.
    MAP.addMapping(new DbIdMapping("id", Course.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    // The created and modified dates pass Use.NONE for both uses, unlike the data columns, which
    // pass Use.INPUT.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));

    MAP.addMapping(new DbIdMapping("ButtonStyleId", ButtonStyle.DATA_TYPE, "buttonstyles_pk1", Use.INPUT, Use.INPUT, false));
    // CartridgeId is typed with DataType.NULL_DATA_TYPE instead of the DATA_TYPE of a specific
    // object, as the other foreign keys are.
    MAP.addMapping(new DbIdMapping("CartridgeId", DataType.NULL_DATA_TYPE, "cartridge_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ClassificationId", Classification.DATA_TYPE, "classifications_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Title", "course_name", Use.INPUT, Use.INPUT, false, true));
    // CourseId passes Use.NONE as its second use, where Title and most other columns pass
    // Use.INPUT for both.
    MAP.addMapping(new DbStringMapping("CourseId", "course_id", Use.INPUT, Use.NONE, false));
    // The description is stored in a CLOB column, not a plain string column.
    MAP.addMapping(new DbClobMapping("Description","course_desc", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("BatchUid","batch_uid", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("SourcedidSource","sourcedid_source", Use.INPUT, Use.INPUT, false, true));

    // Codes are scoped to their own column, so enroll_option and pace can both use "I" and "S"
    // without clashing, because each mapping keeps its own bindings.
    ENROLLMENT_TYPE_MAPPING = new DbBbEnumMapping("EnrollmentType", "enroll_option", Use.INPUT, Use.INPUT, false);
    ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.INSTRUCTOR_LED, "I");
    ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.SELF_ENROLLMENT, "S");
    ENROLLMENT_TYPE_MAPPING.bind(Course.Enrollment.EMAIL_ENROLLMENT, "E");
    ENROLLMENT_TYPE_MAPPING.setDefault(Course.Enrollment.DEFAULT);
    MAP.addMapping(ENROLLMENT_TYPE_MAPPING);

    DURATION_TYPE_MAPPING = new DbBbEnumMapping("DurationType", "duration", Use.INPUT, Use.INPUT, false);
    DURATION_TYPE_MAPPING.bind(Course.Duration.CONTINUOUS, "C");
    DURATION_TYPE_MAPPING.bind(Course.Duration.DATE_RANGE, "R");
    DURATION_TYPE_MAPPING.bind(Course.Duration.FIXED_NUM_DAYS, "D");
    DURATION_TYPE_MAPPING.setDefault(Course.Duration.DEFAULT);
    MAP.addMapping(DURATION_TYPE_MAPPING);

    PACE_TYPE_MAPPING = new DbBbEnumMapping("PaceType", "pace", Use.INPUT, Use.INPUT, false);
    PACE_TYPE_MAPPING.bind(Course.Pace.INSTRUCTOR_LED, "I");
    PACE_TYPE_MAPPING.bind(Course.Pace.SELF_PACED, "S");
    PACE_TYPE_MAPPING.setDefault(Course.Pace.DEFAULT);
    MAP.addMapping(PACE_TYPE_MAPPING);

    // newObjectInstance relies on these bindings: a service_level of "C" decodes to COMMUNITY, and
    // that row is created as an Organization.
    SERVICE_LEVEL_TYPE_MAPPING = new DbBbEnumMapping("ServiceLevelType", "service_level", Use.INPUT, Use.INPUT, false);
    SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.COMMUNITY, "C");
    SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.FULL, "F");
    SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.REGISTERED, "R");
    SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.TEST_DRIVE, "T");
    SERVICE_LEVEL_TYPE_MAPPING.bind(Course.ServiceLevel.SYSTEM, "S");
    SERVICE_LEVEL_TYPE_MAPPING.setDefault(Course.ServiceLevel.DEFAULT);
    MAP.addMapping(SERVICE_LEVEL_TYPE_MAPPING);

    MAP.addMapping(new DbLongMapping("AbsoluteLimit", "abs_limit", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("SoftLimit", "soft_limit", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("UploadLimit", "upload_limit", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentStartDate", "enroll_start_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentEndDate", "enroll_end_date", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIntegerMapping("NumDaysOfUse", "days_of_use", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbFloatMapping("Fee", "fee", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("EnrollmentAccessCode","enroll_access_code", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbBbFileMapping("BannerImageFile", "banner_url", null, Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping("InstitutionName","institution_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Locale", "locale", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLocaleEnforced", "is_locale_enforced", Use.INPUT, Use.INPUT, false));

    // The navigation style is stored as the full words BUTTON and TEXT, unlike the single-letter
    // codes of the other enum columns.
    NAV_STYLE_MAPPING = new DbBbEnumMapping("NavStyle", "navigation_style", Use.INPUT, Use.INPUT, false);
    NAV_STYLE_MAPPING.bind(Course.NavStyle.BUTTON, "BUTTON");
    NAV_STYLE_MAPPING.bind(Course.NavStyle.TEXT, "TEXT");
    NAV_STYLE_MAPPING.setDefault(Course.NavStyle.DEFAULT);
    MAP.addMapping(NAV_STYLE_MAPPING);
    MAP.addMapping(new DbStringMapping("NavColorFg", "textcolor", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("NavColorBg", "background_color", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsNavCollapsible", "collapsible_ind", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowInCatalog", "catalog_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLockedOut", "lockout_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("HasDescriptionPage", "desc_page_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", Use.INPUT, Use.INPUT, false));

    // In default_content_view, ICON_ONLY is stored as "I", TEXT_ONLY as "T" and TEXT_ICON_ONLY as
    // "X". The combined view uses "X" rather than a letter taken from its name.
    CONTENTVIEW_TYPE_MAPPING = new DbBbEnumMapping("DefaultContentView", "default_content_view", Use.INPUT, Use.INPUT, false);
    CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.ICON_ONLY, "I");
    CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.TEXT_ONLY, "T");
    CONTENTVIEW_TYPE_MAPPING.bind(Course.ContentView.TEXT_ICON_ONLY, "X");
    CONTENTVIEW_TYPE_MAPPING.setDefault(Course.ContentView.DEFAULT);
    MAP.addMapping(CONTENTVIEW_TYPE_MAPPING);

    // This is the last mapping added. Any new course_main column belongs in this same static
    // block, so that it is registered before MAP is first used.
    MAP.addMapping(new DbLongMapping("AsmtUpgradeVersion", "asmt_upgrade_version", Use.INPUT, Use.INPUT, false));
  }

}
