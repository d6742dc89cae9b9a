/*
 * Maps ListDefRecord onto the list_definition_vw view, which the loader reads, so one row fills
 * both the definition fields and the current materialized list. Columns prefixed ml_ go through
 * the record's ML accessors into its embedded MaterializedList. The same view also supplies pk1
 * and ml_pk1 to the recipient count query, which joins ml_pk1 to the counting function's
 * materialized list key.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;

public class ListDefRecordViewDbMap extends ReflectionObjectMap
{
  static public final DbObjectMap MAP = new ListDefRecordViewDbMap(ListDefRecord.class, "list_definition_vw");
  static
  {
    MAP.addMapping(new DbIdMapping("id", ListDefRecord.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // Type and versions are marked NONE for both uses, unlike the INPUT mappings around them;
    // versions appears only in this map, not in the table map.
    MAP.addMapping(new DbJavaEnumMapping("type", "type", DbMapping.Use.NONE, DbMapping.Use.NONE, ListDefRecord.ListType.values()));
    MAP.addMapping(new DbJavaEnumMapping("contextAvailability", "context_avail_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, ListDefRecord.Availability.values()));
    MAP.addMapping(new DbStringMapping("typeKey", "type_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("isRefreshable", "refreshable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("versions", "versions", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("pointOfContact", "point_of_contact", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());
    // The materialized list id is typed with MaterializedList's data type, not the record's, and
    // reaches the embedded list through setMLId.
    MAP.addMapping(new DbIdMapping("MLId", MaterializedList.DATA_TYPE, "ml_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbStringMapping("MLName", "ml_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("MLDescription", "ml_description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The timestamp reaches the embedded list through setMLTimestamp and, like MLId, is marked
    // NONE for both uses.
    MAP.addMapping(new DbCalendarMapping("MLTimestamp", "ml_timestamp", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }

  public ListDefRecordViewDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
