/*
 * Describes how a DesignTemplate maps onto the design_template table, with one mapping per
 * property, all added to the shared MAP inside the static block. MAP is initialised before that
 * block so it already exists when the block adds to it. The five enum mappings are built, bound to
 * their stored codes and given defaults before being added. The loader and persister in this
 * package pass MAP to their queries and to doPersist, and refer to properties by the names
 * registered here, such as "id" and "TemplateUid".
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * @exclude
 */
public class DesignTemplateDbMap
  extends DbBbObjectMap
{
  /**
   * Must stay above the static block, because Java runs static initialisers in textual order and
   * the block calls addMapping on this instance.
   */
  static final public DbObjectMap MAP = new DesignTemplateDbMap(
      DesignTemplate.class, "design_template");

  /**
   * Public handles to the enum mappings, so other code can reach the same bindings; each is
   * assigned exactly once in the static block.
   */
  public static final DbBbEnumMapping DURATION_TYPE_MAPPING;
  public static final DbBbEnumMapping ENROLLMENT_TYPE_MAPPING;
  public static final DbBbEnumMapping CONTENTVIEW_TYPE_MAPPING;
  public static final DbBbEnumMapping NAV_STYLE_MAPPING;
  public static final DbBbEnumMapping PACE_TYPE_MAPPING;

  static {
    // The key mapping is the only one given OUTPUT and NONE uses and a true final flag; every
    // other mapping here uses INPUT for both uses and false in that position.
    MAP.addMapping(new DbIdMapping("id", DesignTemplate.DATA_TYPE,
        "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Stores the button style reference as an Id of ButtonStyle's data type in the
    // buttonstyles_pk1 column.
    MAP.addMapping(new DbIdMapping("ButtonStyleId", ButtonStyle.DATA_TYPE,
        "buttonstyles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateName", "template_name",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateUid", "template_uid",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PropertyType", "property_type",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("TemplateDescription",
        "template_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false));

    // Each bind pairs an enum value with the code stored in enroll_option; for example,
    // INSTRUCTOR_LED is written as I. setDefault then registers the Enrollment.DEFAULT value on
    // this mapping.
    ENROLLMENT_TYPE_MAPPING =
        new DbBbEnumMapping("EnrollmentType", "enroll_option", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.INSTRUCTOR_LED, "I");
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.SELF_ENROLLMENT, "S");
    ENROLLMENT_TYPE_MAPPING.bind(DesignTemplate.Enrollment.EMAIL_ENROLLMENT, "E");
    ENROLLMENT_TYPE_MAPPING.setDefault(DesignTemplate.Enrollment.DEFAULT);

    MAP.addMapping(ENROLLMENT_TYPE_MAPPING);

    // Duration is stored as C, R or D in the duration column, each letter bound to one Duration
    // value.
    DURATION_TYPE_MAPPING =
        new DbBbEnumMapping("DurationType", "duration", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.CONTINUOUS, "C");
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.DATE_RANGE, "R");
    DURATION_TYPE_MAPPING.bind(DesignTemplate.Duration.FIXED_NUM_DAYS, "D");
    DURATION_TYPE_MAPPING.setDefault(DesignTemplate.Duration.DEFAULT);

    MAP.addMapping(DURATION_TYPE_MAPPING);

    PACE_TYPE_MAPPING = new DbBbEnumMapping("PaceType", "pace", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    PACE_TYPE_MAPPING.bind(DesignTemplate.Pace.INSTRUCTOR_LED, "I");
    PACE_TYPE_MAPPING.bind(DesignTemplate.Pace.SELF_PACED, "S");
    PACE_TYPE_MAPPING.setDefault(DesignTemplate.Pace.DEFAULT);

    MAP.addMapping(PACE_TYPE_MAPPING);
    // The three limits are mapped as longs, while the day and area counts further down are mapped
    // as integers.
    MAP.addMapping(new DbLongMapping("AbsoluteLimit", "abs_limit",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("SoftLimit", "soft_limit",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("UploadLimit", "upload_limit",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("StartDate", "start_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EndDate", "end_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentStartDate", "enroll_start_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EnrollmentEndDate", "enroll_end_date",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("NumDaysOfUse", "days_of_use",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MaxContentAreas", "max_content_areas",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MaxTocAreas", "max_toc_areas",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbFloatMapping("Fee", "fee",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Unlike the other string mappings, this one passes an extra true argument after the usual
    // false.
    MAP.addMapping(new DbStringMapping("EnrollmentAccessCode",
        "enroll_access_code", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
        false, true));
    // The banner image is mapped as a file in banner_url, with null as the third argument.
    MAP.addMapping(new DbBbFileMapping("BannerImageFile",
        "banner_url", null, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Locale", "locale",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLocaleEnforced", "is_locale_enforced", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    CONTENTVIEW_TYPE_MAPPING = new DbBbEnumMapping("DefaultContentView", "default_content_view", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.ICON_ONLY, "I");
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.TEXT_ONLY, "T");
    CONTENTVIEW_TYPE_MAPPING.bind(DesignTemplate.ContentView.TEXT_ICON_ONLY, "X");
    CONTENTVIEW_TYPE_MAPPING.setDefault(DesignTemplate.ContentView.DEFAULT);
    MAP.addMapping(CONTENTVIEW_TYPE_MAPPING);

    // Navigation style stores whole words, BUTTON and TEXT, rather than single letters.
    NAV_STYLE_MAPPING = new DbBbEnumMapping("NavStyle", "navigation_style", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    NAV_STYLE_MAPPING.bind(DesignTemplate.NavStyle.BUTTON, "BUTTON");
    NAV_STYLE_MAPPING.bind(DesignTemplate.NavStyle.TEXT, "TEXT");
    NAV_STYLE_MAPPING.setDefault(DesignTemplate.NavStyle.DEFAULT);
    MAP.addMapping(NAV_STYLE_MAPPING);

    // The navigation foreground and background colours are kept as plain strings in textcolor and
    // background_color.
    MAP.addMapping(new DbStringMapping("NavColorFg", "textcolor", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("NavColorBg", "background_color", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // The remaining flags are boolean columns, each mapped with the same INPUT, INPUT and false
    // settings.
    MAP.addMapping(new DbBooleanMapping("IsNavCollapsible", "collapsible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("ShowInCatalog", "catalog_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsLockedOut", "lockout_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("HasDescriptionPage", "desc_page_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowExternalLinks", "allow_external_links", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("AllowInternalLinks", "allow_internal_links", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * Passes the object class and table name to the base map; MAP is the only instance created in
   * this file.
   */
  public DesignTemplateDbMap(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }
}
