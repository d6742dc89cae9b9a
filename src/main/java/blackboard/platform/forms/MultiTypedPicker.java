package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * A form field shown as a picker of related entities of several types.
 */
public class MultiTypedPicker extends Field
{
  public MultiTypedPicker()
  {
  }

  public MultiTypedPicker(RelationshipAttributeDefinition attribute)
  {
    // Built from a relationship attribute rather than a property one; its writability is taken
    // from that attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.MultiTypedPicker;
  }
}
