/*
 * Maps each CourseNavigationItem property onto a column of the course_navigation_item table: id to
 * pk1, InternalHandle to internal_handle, CourseId to crsmain_pk1 and IsEnabled to enabled_ind.
 * The static block fills the shared MAP once, when the class loads, and the navigation loader and
 * persister build all their queries from it.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class CourseNavigationItemDbMap{
    /**
     * Database mappings
     */
    public static final DbObjectMap MAP = new DbBbObjectMap(CourseNavigationItem.class, "course_navigation_item");

    static{
        // The id is the only mapping with OUTPUT and NONE uses and a true final flag; the other
        // three mappings share INPUT, INPUT and false.
        MAP.addMapping(new DbIdMapping("id", CourseNavigationItem.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("InternalHandle", "internal_handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("IsEnabled", "enabled_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        
    }
}
