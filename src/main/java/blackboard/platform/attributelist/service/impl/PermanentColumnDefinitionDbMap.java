/*
 * Maps PermanentColumnDefinition objects to the attribute_list_perm_column table through one
 * shared map that is built once, when the class loads. Each mapping ties a bean property to a
 * column, and the property names match the constants in PermanentColumnDefinitionDef.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.attributelist.AttributeList;
import blackboard.platform.attributelist.AttributeListColumnDefinitionImpl;
import blackboard.platform.attributelist.PermanentColumnDefinition;

public class PermanentColumnDefinitionDbMap extends ReflectionObjectMap
{
  /**
   * The persister builds both its inserts and its deletes from this one instance, so adding or
   * renaming a mapping here changes every query built from it.
   */
  public static final DbObjectMap MAP = new PermanentColumnDefinitionDbMap(PermanentColumnDefinition.class, "attribute_list_perm_column");
  
  /**
   * Runs after MAP is assigned because it comes later in the class; placed above the field, it
   * would call addMapping on a null MAP.
   */
  static
  {
    // The id property is the only one bound to pk1, and the only mapping whose Use flags are not
    // INPUT, INPUT.
    MAP.addMapping(new DbIdMapping("id", AttributeListColumnDefinitionImpl.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("parentColumnSetId", AttributeList.DATA_TYPE, "attr_list_col_set_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("attributeName", "attribute_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("attributeEntityKey", "attribute_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("reference", "reference", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * Constructs an ReflectionObjectMap with the specified object class and table
   * name.
   * 
   * @param objectClass
   * @param strTableName
   */
  public PermanentColumnDefinitionDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

}
