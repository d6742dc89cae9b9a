package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a multi-line text input with spell check.
 */
public class SpellcheckedText extends Field
{
  public SpellcheckedText()
  {
  }

  public SpellcheckedText(PropertyAttributeDefinition attribute)
  {
    // Writability is copied from the attribute definition before the field is bound to that
    // attribute, as in every field type.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.SpellcheckedText;
  }
}
