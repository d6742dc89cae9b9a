package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as radio buttons for the attribute's values.
 */
public class RadioGroup extends Field
{
  public RadioGroup()
  {
  }

  public RadioGroup(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.RadioGroup;
  }
}
