/*
 * Builds the single shared map between AttributeList properties and the attribute_list_col_set
 * columns, which the loader and the persister use in their queries. The static block adds each
 * mapping once, when the class is loaded.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListTypes;

/**
 * Maps an attribute list (the column set whose columns and permanent columns refer to it through
 * attr_list_col_set_pk1) to its table, property by property.
 */
public class AttributeListDbMap extends ReflectionObjectMap
{
  /**
   * The field must stay declared above the static block, because static initializers run in source
   * order and addMapping would otherwise be called on a null MAP.
   */
  public static final DbObjectMap MAP = new AttributeListDbMap(AttributeList.class, "attribute_list_col_set");

  static
  {
    // The key maps to pk1 with the uses OUTPUT and NONE, while every other column here uses INPUT
    // twice, so the id is not one of the values passed in like the others.
    MAP.addMapping(new DbIdMapping("id", AttributeList.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping(AttributeListDef.ENTITY_KEY, "entity_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
    MAP.addMapping(new DbStringMapping(AttributeListDef.HANDLE, "handle", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, false));
    // The list type is stored through the ColumnType enum, with values() as its allowed constants;
    // this column is what loadDefaultList filters on and what loadList checks for Default.
    MAP.addMapping(new DbJavaEnumMapping(AttributeListDef.TYPE, "list_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, AttributeListTypes.ColumnType.values()));
    MAP.addMapping(new DbBooleanMapping(AttributeListDef.IS_CUSTOMIZABLE, "customizable_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  public AttributeListDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }
}
