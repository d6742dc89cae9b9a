/*
 * Maps VirtualInstallation attributes to the columns of bb_instance. The static block registers
 * every mapping at class load, so MAP is complete before the loader queries with it. Each
 * attribute name must equal the key VirtualInstallation uses, and each mapping type matches that
 * attribute: strings for text, integers for ports and pool sizes, and booleans for the flags.
 */
package blackboard.platform.vxi.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.vxi.data.VirtualInstallation;

/**
 * DB mapping of VirtualInstallation to the admin table bb_instance.
 */
public class VirtualInstallationDbMap
{
  public static final DbObjectMap MAP = new DbBbObjectMap(VirtualInstallation.class, "bb_instance");

  static
  {
    // Primary key pk1, flagged NONE for both uses, whereas every other column here is INPUT.
    MAP.addMapping(new DbIdMapping("id", VirtualInstallation.DATA_TYPE, "pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("BbUid", "bbuid", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("OnlineIndicator", "online_ind", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DbType", "db_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DbHost", "db_host", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Integer mappings for the ports and pool sizes match the setInteger defaults in
    // VirtualInstallation.
    MAP.addMapping(new DbIntegerMapping("DbPort", "db_port", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DbInstance", "db_instance", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DbUser", "db_user", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DbPass", "db_pass", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("StatDbHost", "stat_db_host", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // The statistics database columns carry the stat_db_ prefix, parallel to the db_ columns of
    // the main database.
    MAP.addMapping(new DbIntegerMapping("StatDbPort", "stat_db_port", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("StatDbPass", "stat_db_pass", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("StatisticDbInstance", "stat_db_instance", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    // These columns hold the pool sizes whose -1 default means not set.
    MAP.addMapping(new DbIntegerMapping("MinConnPoolSize", "min_conn_pool_size", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("MaxConnPoolSize", "max_conn_pool_size", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
    // The remote flag sits in remote_ind, a boolean column like online_ind.
    MAP.addMapping(new DbBooleanMapping("IsRemote", "remote_ind", DbMapping.Use.INPUT,
                                        DbMapping.Use.INPUT, false));
  }
}
