/*
 * Yes/no form field; the attribute constructor sets the attribute's writable flag as the override,
 * then binds the attribute.
 */
package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a yes/no input.
 */
public class InputBoolean extends Field
{
  public InputBoolean()
  {
  }

  public InputBoolean(PropertyAttributeDefinition attribute)
  {
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Boolean;
  }
}
