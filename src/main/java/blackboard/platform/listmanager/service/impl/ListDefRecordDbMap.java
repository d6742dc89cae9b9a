/*
 * Maps ListDefRecord properties onto columns of the list_definition table, and is the map used for
 * saving and deleting records. Unlike the view map it has no version or materialized list
 * mappings, so saving a record writes only definition columns and the created and modified dates.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class ListDefRecordDbMap extends ReflectionObjectMap
{
  static public final DbObjectMap MAP = new ListDefRecordDbMap(ListDefRecord.class, "list_definition");
  /**
   * Mappings are added in a static block directly after MAP is created, so they are in place
   * before other classes use MAP.
   */
  static
  {
    MAP.addMapping(new DbIdMapping("id", ListDefRecord.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Both enum mappings are given the enum's values, and each enum declares the letter stored for
    // every constant.
    MAP.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.ListType.values()));
    MAP.addMapping(new DbJavaEnumMapping("contextAvailability", "context_avail_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.Availability.values()));
    MAP.addMapping(new DbStringMapping("typeKey", "type_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isRefreshable", "refreshable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("pointOfContact", "point_of_contact", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // These take no column arguments and cover the record's created and modified dates.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
  }

  public ListDefRecordDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
