package blackboard.platform.attributelist.service.impl;

import blackboard.data.BbObjectDef;

/**
 * This class describes the fields of a permanent column definition for an attribute list
 *
 */
public interface PermanentColumnDefinitionDef extends BbObjectDef
{
  /**
   * Property names, which must match the mapping names in PermanentColumnDefinitionDbMap.
   */
  public static final String COLUMN_SET_PK1 = "parentColumnSetId";
  public static final String ATTRIBUTE_NAME = "attributeName";
  public static final String ATTRIBUTE_ENTITY_KEY = "attributeEntityKey";
  public static final String IS_REFERENCE = "reference";
}
