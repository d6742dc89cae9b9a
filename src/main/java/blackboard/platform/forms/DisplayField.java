/*
 * A form field that is only displayed. Whatever IsRequired and IsWritable values are stored, it
 * always reports itself as neither required nor writable. Field.isRelated treats this type as
 * marking a related field.
 */
package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * Defines a form field that is shown only for display.
 */
public class DisplayField extends Field
{
  /**
   * Constructor.
   */
  public DisplayField()
  {
  }

  public DisplayField(PropertyAttributeDefinition definition){
    // setAttribute also stores the attribute's name and entity type key, so getAttribute returns
    // this definition without a lookup.
    super.setAttribute(definition);
  }
  
  public DisplayField(RelationshipAttributeDefinition definition){
    super.setAttribute(definition);
  }
  
  @Override
  public FieldType getFieldType()
  {
    return FieldType.DisplayField;

  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.forms.Field#getIsRequired()
   */
  @Override
  public boolean getIsRequired()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.forms.Field#getIsWritable()
   */
  @Override
  public boolean getIsWritable()
  {
    return false;
  }
}
