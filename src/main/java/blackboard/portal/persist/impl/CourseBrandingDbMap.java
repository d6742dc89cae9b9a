/*
 * Builds, once when the class loads, the static mapping between CourseBranding objects and the
 * course_brands table that CourseBrandingDbLoaderImpl uses for its select queries. It maps id to
 * pk1 and three string properties for the course navigation image source, link and name.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.CourseBranding;

/**
 * The db map implementation for CourseBranding.
 *  
 */
public class CourseBrandingDbMap
{
  public static final DbObjectMap MAP;
  
  static
  {
    MAP = new DbBbObjectMap(CourseBranding.class, "course_brands");

    // id is OUTPUT for insert and NONE for update; the three string columns are INPUT for both.
    MAP.addMapping(new DbIdMapping("id", CourseBranding.DATA_TYPE,
                                   "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
                                   true));
    MAP.addMapping(new DbStringMapping("CourseImageNavSrc", "course_image_nav_src",
    									DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    
    MAP.addMapping(new DbStringMapping("CourseImageNavLink", "course_image_nav_link",
        								DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    
    MAP.addMapping(new DbStringMapping("CourseImageNavName", "course_image_nav_name",
									DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
