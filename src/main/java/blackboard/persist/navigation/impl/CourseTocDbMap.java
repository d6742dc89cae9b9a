/*
 * Builds, once at class load, the map between CourseToc properties and columns of the course_toc
 * table. Each addMapping call pairs a property name with a column, and its two Use arguments set
 * how the column is used on insert and on update. The persister passes MAP to doPersist and to its
 * delete queries, so the property names registered here are the names those queries use.
 * TARGET_TYPE_MAPPING is also a field of its own, so the enum binding can be reached directly.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.CourseToc.Target;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseTocDbMap
{
  /**
   * Assigned exactly once in the static block below, which Java runs before the class is first
   * used, so callers always see a MAP with every mapping added.
   */
  public static final DbObjectMap MAP;
  public static final DbBbEnumMapping TARGET_TYPE_MAPPING;

  static
  {
    // Has to come first, because every later addMapping call goes through MAP.
    MAP = new DbBbObjectMap(CourseToc.class, "course_toc");

    //
    // id
    //
    MAP.addMapping(new DbIdMapping("id", CourseToc.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    //
    // Course ID
    //
    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));

    //
    // Content ID
    //
    MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1", Use.INPUT, Use.INPUT, false));

    //
    // Content Label
    //
    MAP.addMapping(new DbStringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));

    //
    // Url
    //
    MAP.addMapping(new DbStringMapping("Url", "href", Use.INPUT, Use.INPUT, false));

    //
    // TargetType
    //
    TARGET_TYPE_MAPPING = new DbBbEnumMapping("TargetType", "target_type", Use.INPUT, Use.INPUT, false);
    // Each bind pairs a Target constant with the string stored in target_type. Several stored
    // strings differ from the constant names, such as CONTENT stored as CONTENT_LINK and URL as
    // HREF, so changing a string here changes both what is written and what existing rows map back
    // to.
    TARGET_TYPE_MAPPING.bind(Target.APPLICATION, "APPLICATION");
    TARGET_TYPE_MAPPING.bind(Target.CONTENT, "CONTENT_LINK");
    TARGET_TYPE_MAPPING.bind(Target.CONTENT_ITEM, "CONTENT_ITEM_LINK");
    TARGET_TYPE_MAPPING.bind(Target.LINK, "LINK");
    TARGET_TYPE_MAPPING.bind(Target.STAFF_INFO, "STAFF");
    TARGET_TYPE_MAPPING.bind(Target.URL, "HREF");
    TARGET_TYPE_MAPPING.bind(Target.DIVIDER, "DIVIDER");
    TARGET_TYPE_MAPPING.bind(Target.MODULE, "MODULE");
    TARGET_TYPE_MAPPING.bind(Target.SUBHEADER, "SUBHEADER");
    // Registers Target.DEFAULT as the mapping's default, separate from the nine bound constants.
    TARGET_TYPE_MAPPING.setDefault(Target.DEFAULT);
    // The enum mapping is added only after all its bindings and its default are set, so MAP holds
    // it fully set up.
    MAP.addMapping(TARGET_TYPE_MAPPING);

    //
    // Position
    //
    MAP.addMapping(new DbPositionMapping("Position", "position", Use.INPUT, Use.INPUT, false));

    //
    // Launch in New Window
    //
    MAP.addMapping(new DbBooleanMapping("LaunchInNewWindow", "launch_ind", Use.INPUT, Use.INPUT, false));

    //
    // Enabled
    //
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", Use.INPUT, Use.INPUT, false));

    //
    // Entry Point
    //
    MAP.addMapping(new DbBooleanMapping("IsEntryPoint", "entry_point_ind", Use.INPUT, Use.INPUT, false));

    //
    // AllowObserverInd
    //
    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", Use.INPUT, Use.INPUT, false));

    //
    // Internal handle
    //
    MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", Use.INPUT, Use.INPUT, false));

    //
    // AllowGuests
    //
    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", Use.INPUT, Use.INPUT, false));
  }
}
