package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * A form field shown as a picker of a related value kept as a string.
 */
public class StringPicker extends Field
{
  public StringPicker()
  {
  }

  public StringPicker(RelationshipAttributeDefinition attribute)
  {
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.StringPicker;
  }
}
