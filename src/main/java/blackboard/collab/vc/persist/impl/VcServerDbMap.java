/*
 * Describes how VcServer objects map onto rows of the vc_server table. A single shared DbObjectMap
 * is filled once in a static initializer, pairing each property name with a column through a typed
 * mapping. The persister in this package hands this map to its persist and delete operations.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.VcServer;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class VcServerDbMap
{
  /**
   * Public and static, so every caller shares this one map. The static block below adds its six
   * mappings when the class is initialized, so any read of MAP sees all of them.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(VcServer.class, "vc_server");

  static
  {
    // The "id" property maps to column pk1 and carries VcServer.DATA_TYPE. Unlike the other five
    // mappings, it passes Use.OUTPUT and Use.NONE rather than INPUT twice, and true as its last
    // flag.
    MAP.addMapping(new DbIdMapping("id", VcServer.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbStringMapping("Host", "host",
                                       DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT,
                                       false));

    MAP.addMapping(new DbIntegerMapping("TcpPort", "tcp_port",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    MAP.addMapping(new DbIntegerMapping("HttpPort", "http_port",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    // IsOnline and IsSecure are booleans stored in the indicator columns online_ind and https_ind.
    MAP.addMapping(new DbBooleanMapping("IsOnline", "online_ind",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));

    MAP.addMapping(new DbBooleanMapping("IsSecure", "https_ind",
                                        DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT,
                                        false));
  }
}
