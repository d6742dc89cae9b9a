package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a drop-down list of the attribute's values.
 */
public class Select extends Field
{
  public Select()
  {
  }

  public Select(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.Select;
  }
}
