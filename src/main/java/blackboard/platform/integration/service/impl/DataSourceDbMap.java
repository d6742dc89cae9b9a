/*
 * Builds the mapping between BbDataSource objects and the data_source table once, when the class
 * loads, and shares it through MAP.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.datasource.BbDataSource;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * db map for data_source table
 *
 */
public class DataSourceDbMap
{
  /**
   * the db map for the BbDataSource object
   */
  @SuppressWarnings("rawtypes")
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(BbDataSource.class, "data_source");
    
    // The pk1 key column gets the OUTPUT and NONE uses. The string columns below use INPUT in both
    // slots.
    MAP.addMapping(new DbIdMapping("id", BbDataSource.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    // BatchUid and Description map with identical flags, so any change to one should be weighed
    // against the other.
    MAP.addMapping(new DbStringMapping("BatchUid", "batch_uid",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                       false, true));

    MAP.addMapping(new DbStringMapping("Description", "description",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                       false, true));
   
  }
}
