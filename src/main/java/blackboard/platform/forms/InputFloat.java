package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a decimal number input.
 */
public class InputFloat extends Field
{
  public InputFloat()
  {
  }

  public InputFloat(PropertyAttributeDefinition attribute)
  {
    // Writability comes from the attribute definition; then the field is bound to that attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Float;
  }
}
