package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a date and time input.
 */
public class InputDateTime extends Field
{
  public InputDateTime()
  {
  }

  public InputDateTime(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.DateTime;
  }
}
