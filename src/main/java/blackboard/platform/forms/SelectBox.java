package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a multiple-choice list of the attribute's values.
 */
public class SelectBox extends Field
{
  public SelectBox()
  {
  }

  public SelectBox(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.SelectBox;
  }
}
