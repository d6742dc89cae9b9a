/*
 * Defines how a course-category membership maps onto the gateway_course_categories table, using
 * four id properties. Each property is tied to a column and to the data type of the object it
 * refers to. The static block fills MAP once, when the class loads.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbCourseCategory;
import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.data.course.Course;
import blackboard.data.datasource.BbDataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class CourseCategoryMembershipDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(BbCourseCategoryMembership.class, "gateway_course_categories");
  
	static
	{
	  // This is the only mapping marked OUTPUT, with NONE in its second Use slot and its flag set
	  // to true; the other three are INPUT in both slots and false.
	  MAP.addMapping(new DbIdMapping("id",
	  		BbCourseCategoryMembership.DATA_TYPE,
	  		"pk1",
        Use.OUTPUT,
        Use.NONE,
        true));
	  
    MAP.addMapping(new DbIdMapping("CategoryId",
        BbCourseCategory.DATA_TYPE,
        "gatewaycat_pk1",
        Use.INPUT,
        Use.INPUT,
        false));
    
    MAP.addMapping(new DbIdMapping("CourseId",
        Course.DATA_TYPE,
        "crsmain_pk1",
        Use.INPUT,
        Use.INPUT,
        false));
    
    MAP.addMapping(new DbIdMapping("DataSourceId",
        BbDataSource.DATA_TYPE,
        "data_src_pk1",
        Use.INPUT,
        Use.INPUT,
        false));
  }
}
