/*
 * Maps VirtualHost attributes to the columns of bb_instance_host. The static block registers every
 * mapping when the class loads, so MAP is complete before any loader uses it. Each attribute name
 * must equal the key VirtualHost uses for it.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;

/**
 * DB mapping of VirtualHost to the admin table bb_instance_host.
 */
public class VirtualHostDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(VirtualHost.class, "bb_instance_host");

  static
  {
    // The id maps to pk1 and is flagged NONE for both uses, unlike the other columns, which are
    // INPUT.
    MAP.addMapping(new DbIdMapping("id", VirtualHost.DATA_TYPE, "pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE, true));
    // Links the host to a row of bb_instance through its pk1, typed with VirtualInstallation's
    // data type.
    MAP.addMapping(new DbIdMapping("VirtualInstallationId", VirtualInstallation.DATA_TYPE, "bb_instance_pk1",
                                   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Hostname", "hostname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("OnlineIndicator", "online_ind", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsDefault", "default_ind", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
  }
}
