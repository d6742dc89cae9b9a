package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a long whole number input.
 */
public class InputLong extends Field
{
  public InputLong()
  {
  }

  public InputLong(PropertyAttributeDefinition attribute)
  {
    // Writability comes from the attribute definition; then the field is bound to that attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Long;
  }
}
