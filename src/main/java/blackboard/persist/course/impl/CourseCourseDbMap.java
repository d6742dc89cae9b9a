/*
 * Builds the single shared mapping between CourseCourse objects and the course_course table,
 * pairing each property name with a column. Both course links are id mappings typed with
 * Course.DATA_TYPE. Their property names, ParentCourseId and ChildCourseId, are the names that the
 * loader's queries filter on.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class CourseCourseDbMap
{
  public static final DbObjectMap MAP;
 
  static
  {
    // The map is built once when the class loads, and both the loader and the persister are
    // constructed on it.
    MAP = new DbBbObjectMap(CourseCourse.class, "course_course");

    MAP.addMapping(new DbIdMapping("id", CourseCourse.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));

    MAP.addMapping(new DbIdMapping("ParentCourseId", Course.DATA_TYPE, "crsmain_parent_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ChildCourseId", Course.DATA_TYPE, "crsmain_pk1", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE, "data_src_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", Use.INPUT, Use.INPUT, false));
  }
}
