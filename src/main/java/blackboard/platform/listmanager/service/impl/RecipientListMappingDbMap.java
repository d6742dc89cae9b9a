/*
 * Describes how RecipientListMapping objects sit in deployment_mat_list: a primary key, the
 * materialized list and deployment they link, and a send time.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;

/**
 * <p>
 * The Class RecipientListMappingDbMap.
 * </p>
 *
 * @see blackboard.platform.listmanager.RecipientListMapping
 */
public class RecipientListMappingDbMap extends ReflectionObjectMap
{

  /** The DbObjectMap for RecipientListMapping */
  public static final DbObjectMap MAP = new RecipientListMappingDbMap(RecipientListMapping.class, "deployment_mat_list");

  /**
   * Runs once at class initialization, right after MAP is assigned, so every user of MAP sees all
   * four mappings.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", RecipientListMapping.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Typed with MaterializedList.DATA_TYPE. This is the property that the join in
    // RecipientListMappingDbLoaderImpl matches against the materialized list id.
    MAP.addMapping(new DbIdMapping("recipientListId", MaterializedList.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The deploymentId property that both loader queries filter on is stored in deployment_pk1.
    MAP.addMapping(new DbIdMapping("deploymentId", Deployment.DATA_TYPE, "deployment_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("sendTime", "send_time", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * Instantiates a new recipient list mapping db map.
   *
   * @param objectClass
   *          the object class
   * @param strTableName
   *          the str table name
   */
  public RecipientListMappingDbMap(Class<?> objectClass, String strTableName)
  {
    // The class and table name go unchanged to ReflectionObjectMap, and the static block then
    // fills in the columns.
    super(objectClass, strTableName);
  }
}
