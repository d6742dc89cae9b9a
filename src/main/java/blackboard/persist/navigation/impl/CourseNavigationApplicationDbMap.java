/*
 * Defines the mapping between CourseNavigationApplication objects and the course_application
 * table. It is registered once in a static initializer and shared by the loader and its custom
 * query.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseNavigationApplicationDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(CourseNavigationApplication.class, "course_application");

  static {
    // The property names registered here are the keys the loader passes to addWhere ("id",
    // "CourseId" and "Application"). getSelectColumnListSql("ca") on this map produces the column
    // list for the custom available-applications query.
    MAP.addMapping(new DbIdMapping("id", CourseNavigationApplication.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Application", "application", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Label", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbBooleanMapping("AllowObservers", "allow_observer_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("AllowGuests", "allow_guest_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // enable_ind is the column that the available-applications query requires to be 'Y' or null.
    MAP.addMapping(new DbBooleanMapping("IsEnabled", "enable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbBooleanMapping("IsVisible", "visible_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
