/*
 * Builds, once at class load, the map between DesignTemplateCourseToc properties and the
 * design_template_item table. Each addMapping call pairs a property name with a column and sets
 * how that column is used on insert and on update. The persister and the loader build their
 * queries from MAP, so the property names here, such as id, TemplateUid and Position, are the
 * names those queries refer to. Unlike CourseTocDbMap it maps TemplateUid, RelabelInd and
 * ContentHandler, and it has no course, content or entry-point columns.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.DesignTemplateCourseToc.Target;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

public class DesignTemplateCourseTocDbMap
{
  /**
   * Assigned exactly once in the static block, which Java runs before the class is first used, so
   * callers always see every mapping.
   */
  public static final DbObjectMap MAP;

  public static final DbBbEnumMapping TARGET_TYPE_MAPPING;

  static
  {
    MAP = new DbBbObjectMap(DesignTemplateCourseToc.class, "design_template_item");

    //
    // id
    //
    MAP.addMapping(new DbIdMapping("id", DesignTemplateCourseToc.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    //
    // Content Label
    //
    MAP.addMapping(new DbStringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));

    //
    // Url
    //
    MAP.addMapping(new DbStringMapping("Url", "href", Use.INPUT, Use.INPUT, false));

    //
    // Template uid
    //
    MAP.addMapping(new DbStringMapping("TemplateUid", "template_uid", Use.INPUT, Use.INPUT, false));

    //
    // Relabel indicator
    //
    MAP.addMapping(new DbBooleanMapping("RelabelInd", "relabel_ind", Use.INPUT, Use.INPUT, false));

    //
    // TargetType
    //
    TARGET_TYPE_MAPPING = new DbBbEnumMapping("TargetType", "target_type", Use.INPUT, Use.INPUT, false);
    // Each Target constant is paired with the string stored in target_type, for example CONTENT as
    // CONTENT_LINK and URL as HREF. These are the same stored strings as in CourseTocDbMap, bound
    // in a different order.
    TARGET_TYPE_MAPPING.bind(Target.APPLICATION, "APPLICATION");
    TARGET_TYPE_MAPPING.bind(Target.CONTENT, "CONTENT_LINK");
    TARGET_TYPE_MAPPING.bind(Target.CONTENT_ITEM, "CONTENT_ITEM_LINK");
    TARGET_TYPE_MAPPING.bind(Target.LINK, "LINK");
    TARGET_TYPE_MAPPING.bind(Target.DIVIDER, "DIVIDER");
    TARGET_TYPE_MAPPING.bind(Target.SUBHEADER, "SUBHEADER");
    TARGET_TYPE_MAPPING.bind(Target.MODULE, "MODULE");
    TARGET_TYPE_MAPPING.bind(Target.STAFF_INFO, "STAFF");
    TARGET_TYPE_MAPPING.bind(Target.URL, "HREF");
    // Registers Target.DEFAULT as the mapping's default, apart from the nine bound constants.
    TARGET_TYPE_MAPPING.setDefault(Target.DEFAULT);
    // Added only after its bindings and its default are set, so MAP holds the enum mapping fully
    // set up.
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
    // Enabled indicator
    //
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", Use.INPUT, Use.INPUT, false));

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

    //
    // ContentHandler
    //
    MAP.addMapping(new DbStringMapping("ContentHandler", "cnthndlr_handle", Use.INPUT, Use.INPUT, false));
  }
}
