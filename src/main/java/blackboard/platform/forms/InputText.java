package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a one-line text input.
 */
public class InputText extends Field
{
  public InputText()
  {
  }

  public InputText(PropertyAttributeDefinition attribute)
  {
    // Writability comes from the attribute definition; then the field is bound to that attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.InputText;
  }
}
