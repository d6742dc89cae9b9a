/*
 * Builds, once at class load, the shared map between PortalViewer fields and the portal_viewer
 * table, covering the pk1 key, the course and user foreign keys, and a one-letter viewer type
 * code.
 */
package blackboard.portal.persist.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.PortalViewer;

public class PortalViewerDbMap
{
	public static final DbObjectMap MAP;
    static
    {
    	MAP = new DbBbObjectMap(PortalViewer.class, "portal_viewer");
    	// Only the pk1 mapping passes true as its last flag and uses OUTPUT and NONE where the
    	// other columns use INPUT and INPUT, which sets the key apart from the ordinary fields.
    	MAP.addMapping(new DbIdMapping("id", PortalViewer.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    	MAP.addMapping(new DbIdMapping("CourseId", Course.DATA_TYPE, "crsmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    	DbBbEnumMapping pvtMap = new DbBbEnumMapping("PortalViewerType", "portal_viewer_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    	// Viewer types are stored as one-letter codes, COURSE as "C" and USER as "U", so changing
    	// a letter here would stop existing rows matching their type.
    	pvtMap.bind(PortalViewer.Type.COURSE, "C");
    	pvtMap.bind(PortalViewer.Type.USER, "U");
    	// PortalViewer.Type.DEFAULT is registered as this mapping's default alongside the two
    	// bound codes.
    	pvtMap.setDefault(PortalViewer.Type.DEFAULT);
    	MAP.addMapping(pvtMap);
    }
}
