/*
 * Describes how stored enumerated values map onto the enum_attribute_value table. buildMapping
 * adds one mapping for each bean property to the map it is given. One shared map is built at class
 * initialization by applying this strategy to a reflection-based map of the value class.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class CustomEnumeratedValueMappingStrategy implements MappingStrategy<DbObjectMap>
{
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // The key is marked as output on insert and is unused on update, so its value comes from the
    // database rather than from the bean.
    map.addMapping(new DbIdMapping("id", CustomEnumeratedValue.DATA_TYPE, "pk1",
        DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The mapped property is persistentLabel, not label, so the raw stored label is saved rather
    // than the localized text from getLabel.
    map.addMapping(new DbStringMapping("persistentLabel", "label",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("stringValue", "string_value",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The owning type is stored by its id in enum_attribute_type_pk1.
    map.addMapping(new DbIdMapping("enumeratedAttributeTypeId",
        EnumeratedAttributeType.DATA_TYPE, "enum_attribute_type_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, true));
    // The element index is stored in the display_order column.
    map.addMapping(new DbIntegerMapping("elementIndex", "display_order",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbBooleanMapping("available", "available_ind",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    return map;
  }

  /**
   * Builds the object mapping of CustomEnumeratedValue onto the
   * enum_attribute_value table.
   * @return DbObjectMap
   */
  private static DbObjectMap buildMap()
  {
    return MappingBuilder.buildMapping(new ReflectionObjectMap(CustomEnumeratedValue.class,
                                           "enum_attribute_value"), new CustomEnumeratedValueMappingStrategy());
  }

  public final static DbObjectMap getMap()
  {
    return MAP;
  }

  /**
   * Built during class initialization, and getMap returns this same instance on every call.
   */
  private static DbObjectMap MAP = buildMap();
}
