/*
 * Builds one static object map that ties CollabSession properties to columns of the collab_session
 * table; the loader and persister in this package both pass it to their queries. The first static
 * block adds the column mappings. The second adds a read-only boolean function mapping named
 * "DateCheck", so callers can filter on it like an ordinary property.
 */
package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.data.CollabTool;
import blackboard.collab.vc.data.VcServer;
import blackboard.data.BbAttribute;
import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFunctionMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Manual mapping for CollabSession
 *
 */
public class CollabSessionDbMap {

    public static final DbObjectMap MAP = new DbBbObjectMap(
	   CollabSession.class, "collab_session");
   
    static {

	// The property names registered here, such as "CourseId", "GroupId" and "IsAvailable", are the
	// keys that queries pass to addWhere and getMapping, so renaming one breaks those lookups.
	MAP.addMapping(new DbIdMapping("id", CollabSession.DATA_TYPE, "pk1",
		DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    	MAP.addMapping(new DbStringMapping("Title", "title",  DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false, true));

	MAP.addMapping(new DbCalendarMapping("StartDate", "scheduled_start_date", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

	MAP.addMapping(new DbCalendarMapping("EndDate", "scheduled_end_date", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

    	// LoadByQuery compares this column to 'Y' in its own SQL, while SimpleSelectQuery filters
    	// pass the boolean true.
    	MAP.addMapping(new DbBooleanMapping("IsAvailable", "is_available",
		 DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    	MAP.addMapping(new DbIdMapping("ToolTypeId", CollabTool.DATA_TYPE,
	    "collab_tool_pk1", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

    	MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE,
	    "crsmain_pk1", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

    	// Loaders test this column IS NULL to keep course-level sessions apart from sessions
    	// created in a group.
    	MAP.addMapping(new DbIdMapping("GroupId", Group.DATA_TYPE,
	    "groups_pk1", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

    	MAP.addMapping(new DbIdMapping("VcServerId", VcServer.DATA_TYPE,
	    "vc_server_pk1", DbMapping.Use.INPUT,
		DbMapping.Use.INPUT, false));

     }

    /**
     * Read-only mapping of the date range check function, keeping the vendor
     * specific function call out of the queries.
     */ 
    public static final DbFunctionMapping DATE_CHECK_FN_MAP = 
                  new DbFunctionMapping("DateCheck",
                            "is_date_in_range"	/** the function name */,
                            DbMapping.Use.NONE,
                            DbMapping.Use.NONE);

    static {

	DATE_CHECK_FN_MAP.setResultType(BbAttribute.Type.BOOLEAN);
	DATE_CHECK_FN_MAP.addLiteralParameter("scheduled_start_date");
	DATE_CHECK_FN_MAP.addLiteralParameter("scheduled_end_date");
	// "{fn now()}" is the JDBC escape for the current timestamp, so the call stays the same on
	// each database vendor.
	DATE_CHECK_FN_MAP.addLiteralParameter("{fn now()}");

	// Registering it on MAP is what lets loadAvailableByCourseId filter with addWhere("DateCheck",
	// true).
	MAP.addMapping(DATE_CHECK_FN_MAP);
        
    }

}
