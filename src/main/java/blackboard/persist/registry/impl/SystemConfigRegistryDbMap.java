/*
 * Maps SystemConfigRegistry to bb_config_registry once at class load: the id to pk1, the host name
 * to hostname, and the configuration properties to bb_config_props. The loader's "HostName" where
 * clause depends on the name registered here.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database map
 */
public class SystemConfigRegistryDbMap 
{
  /**
   * Persistence mapping
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(SystemConfigRegistry.class, "bb_config_registry");
  
  static {
    MAP.addMapping(new DbIdMapping("id", SystemConfigRegistry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping( "HostName", "hostname", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The properties go through a CLOB mapping rather than a string mapping, unlike the host name.
    MAP.addMapping(new DbClobMapping("BbConfigProps", "bb_config_props", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
  
}
