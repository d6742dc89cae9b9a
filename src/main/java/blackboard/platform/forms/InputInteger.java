package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a whole number input.
 */
public class InputInteger extends Field
{
  public InputInteger()
  {
  }

  public InputInteger(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Integer;
  }
}
