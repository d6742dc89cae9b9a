/*
 * Describes how the fields of AttributeListColumnDefinitionImpl map to the columns of
 * attribute_list_column, for the reflection-based persistence layer that reads and writes its
 * rows. MAP is created once, and the static block adds every field mapping right after it, so the
 * map is complete as soon as the class is initialised. Field names are given as strings and are
 * matched to the object's properties by reflection, so renaming a property means changing its
 * string here too.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.AttributeListTypes;

/**
 * Maps the ordered columns of an attribute list (AttributeListColumnDefinitionImpl) to the
 * attribute_list_column table; each row refers to its list through attr_list_col_set_pk1.
 */
public class AttributeListColumnDefinitionDbMap extends ReflectionObjectMap
{
  public static final DbObjectMap MAP = new AttributeListColumnDefinitionDbMap(AttributeListColumnDefinitionImpl.class, "attribute_list_column");

  static
  {
    // Only the id uses OUTPUT and NONE instead of INPUT, so pk1 is read back from the database
    // rather than written by the application.
    MAP.addMapping(new DbIdMapping("id", AttributeListColumnDefinitionImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Refers the row to its parent attribute list, with the id typed by AttributeList.DATA_TYPE.
    MAP.addMapping(new DbIdMapping("parentColumnSetId", AttributeList.DATA_TYPE, "attr_list_col_set_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("entityKey", "entity_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
    MAP.addMapping(new DbStringMapping("attributeName", "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The field attributeEntityKey is stored in the attribute_datatype column, so here the field
    // name and the column name differ.
    MAP.addMapping(new DbStringMapping("attributeEntityKey", "attribute_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("reference", "reference", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("sortable", "sortable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("permanent", "permanent_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("initialSort", "initial_sort_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // position holds the order of the column within its list.
    MAP.addMapping(new DbIntegerMapping("position", "position", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The enum mapping is given every LockType value, so the values that can be stored are exactly
    // the members of that enum.
    MAP.addMapping(new DbJavaEnumMapping("lockType", "lock_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeListTypes.LockType.values()));
    // customLabel is stored in the label column.
    MAP.addMapping(new DbStringMapping("customLabel", "label", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }

  public AttributeListColumnDefinitionDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
