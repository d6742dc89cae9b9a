/*
 * Key names under which a field's settings are kept in its attribute map. Field's constructor
 * seeds each key with a default except STEP_ID.
 */
package blackboard.platform.forms;

/**
 * Defines the persistence definition of a form field.
 */
public interface FieldDef extends OrderableElementDef
{
  public static final String ATTRIBUTE_ENTITY_TYPE = "AttributeEntityType";
  public static final String ATTRIBUTE_NAME = "AttributeName";
  public static final String COLS = "Cols";
  /**
   * Used verbatim as a map key, like every constant here, so its casing must stay as written.
   */
  public static final String DEFAULT_VALUE = "defaultValue";
  public static final String HELP = "Help";
  public static final String IS_BB_REQUIRED = "IsBbRequired";
  public static final String IS_HIDDEN = "IsHidden";
  public static final String IS_REQUIRED = "IsRequired";
  /**
   * Holds only the override; Field.getIsWritable also requires the attribute to be writable and
   * not external.
   */
  public static final String IS_WRITABLE = "IsWritable";
  public static final String LABEL = "Label";
  public static final String ROWS = "Rows";
  public static final String STEP_ID = "StepId";
  public static final String FIELD_TYPE_VALUE = "fieldType";
}
