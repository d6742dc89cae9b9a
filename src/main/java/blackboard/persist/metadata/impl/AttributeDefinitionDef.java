package blackboard.persist.metadata.impl;

import blackboard.data.BbObjectDef;

/**
 * Defines all the string constants for {@link AttributeDefinitionDbBbObjectMap} and
 * {@link BasePropertyDefinition}.
 */
public interface AttributeDefinitionDef extends BbObjectDef
{
  /**
   * Object property name.
   */
  public static final String ATTRIBUTE_DEFINITION_TYPE = "definitionType";

  /**
   * Object property name.
   */
  public static final String TABLE_NAME = "tableName";

  /**
   * Object property name.
   */
  public static final String COLUMN_NAME = "columnName";

  /**
   * Object property name.
   */
  public static final String COLUMN_NAME_2 = "columnName2";

  /**
   * Object property name.
   */
  public static final String COLUMN_NAME_3 = "columnName3";

  /**
   * Object property name.
   */
  public static final String NAME = "name";

  /**
   * Object property name.
   */
  public static final String DESCRIPTION = "description";

  /**
   * Object property name.
   */
  public static final String ENTITY_DATA_TYPE = "entityDataTypeKey";

  /**
   * Object property name.
   */
  public static final String ENUMERATED_ATTRIBUTE_TYPE_ID = "enumeratedAttributeType";

  /**
   * Object property name.
   */
  public static final String IS_WRITABLE = "writable";

  /**
   * Object property name.
   */
  public static final String VALUE_TYPE = "valueType";

  /**
   * Object property name.
   */
  public static final String IS_EXTERNAL = "external";

  /**
   * Object property name.
   */
  public static final String[] COLUMN_NAMES = {
      COLUMN_NAME,
      COLUMN_NAME_2,
      COLUMN_NAME_3
    };

  /**
   * Object property name.
   */
  public static final String STATUS = "status";

  /**
   * Object property name.
   */
  public static final String LABEL = "label";

  /**
   * Object property name.
   */
  public static final String IS_SECURE = "secure";

  /**
   * Object property name.
   */
  public static final String IS_SECURABLE = "securable";

  /**
   * Object property name.
   */
  public static final String IS_SYSTEM_REQUIRED = "systemRequired";

  /**
   * Object property name.
   */
  public static final String IS_USER_VISIBLE = "userVisible";
}
