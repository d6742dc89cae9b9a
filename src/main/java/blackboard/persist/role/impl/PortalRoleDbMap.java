/*
 * Builds, once at class load, the shared mapping between PortalRole properties and columns of the
 * INSTITUTION_ROLES table. The loader filters by the property names registered here, such as "id",
 * "RoleName", "RowStatus" and "IsRemovable", so each name must stay in step with those calls.
 */
package blackboard.persist.role.impl;

import blackboard.data.datasource.BbDataSource;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The PortalRole Db Mapping class. This is used by DbObjectPersisters and DbObjectLoaders to retrieve objects of PortalRole's.
 */
public class PortalRoleDbMap
{
  public static final DbObjectMap MAP;

  private static final String TABLENAME = "INSTITUTION_ROLES";

  static
  {
    MAP = new DbBbObjectMap(PortalRole.class, TABLENAME);
    // The hand-written loader queries also use the column names pk1, role_id and row_status
    // directly, so changing a column here needs the same change in that SQL.
    MAP.addMapping(new DbIdMapping("id", PortalRole.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("RoleName", "role_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("RoleID", "role_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsGuest", "guest_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // loadRemovable selects roles where this flag is true.
    MAP.addMapping(new DbBooleanMapping("IsRemovable", "removable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsSelfSelectable", "self_selectable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Every loader query keeps only rows whose row_status is 0.
    MAP.addMapping(new DbIntegerMapping("RowStatus", "row_status", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

  }
}
