package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * A form field shown as a picker of the related entity.
 */
public class Picker extends Field
{
  public Picker()
  {
  }

  public Picker(RelationshipAttributeDefinition attribute)
  {
    // Built from a relationship attribute, not a property one; its writability is taken from that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Picker;
  }
}
