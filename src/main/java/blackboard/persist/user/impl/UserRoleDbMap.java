/*
 * Maps UserRole properties to columns of the user_roles table. A static block registers the row's
 * own id, three referenced ids and an integer row status when the class loads.
 */
package blackboard.persist.user.impl;

import blackboard.data.datasource.BbDataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;

/**
 *  A mapping of UserRole object fields - UserRole - to database table column names - user_roles
 */

public class UserRoleDbMap
{
	public static final DbObjectMap MAP = new DbBbObjectMap(UserRole.class, "user_roles");

	static
	{
		// The id maps to pk1 and is the only mapping built with OUTPUT and NONE uses and the final
		// flag true; every other mapping uses INPUT twice and false.
		MAP.addMapping(new DbIdMapping("id", UserRole.DATA_TYPE, "pk1",
									   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

		MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE,
									   "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

		MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE,
				"institution_roles_pk1", 
				DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		
        // UserRoleDbLoaderImpl filters every query on this mapping with the value 0.
        MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        
        MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE,
                "data_src_pk1", 
                DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
       
	} // end of field mappings
}
