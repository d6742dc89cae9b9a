/*
 * Builds, once during class initialization, the shared DbObjectMap that ties BrandAssociation
 * properties to the brand_association table; BrandAssociationDbLoaderImpl queries through it and
 * BrandAssociationDbPersisterImpl saves and deletes through it.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.BrandAssociation;
import blackboard.portal.data.PortalBranding;

/**
 * Maps BrandAssociation properties to brand_association columns.
 */
public class BrandAssociationDbMap
{
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(BrandAssociation.class, "brand_association");
    // The id maps to pk1 with OUTPUT and NONE uses and is the only mapping given true as its last
    // argument; the other four columns are INPUT in both positions.
    MAP.addMapping(new DbIdMapping("id", BrandAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("HostName", "host_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("PortalBrandingId", PortalBranding.DATA_TYPE, "virtual_hosts_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, "institution_roles_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
