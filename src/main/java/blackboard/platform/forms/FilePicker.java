package blackboard.platform.forms;

import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * A picker field for selecting files. It does not accept enumerated attributes.
 */
public class FilePicker extends Field
{
  private static final String WIDTH = "12%";

  /**
   * Default constructor.
   */
  public FilePicker()
  {
  }

  /**
   * Constructor that accepts a AttributeDefinition metadata.
   * @param attribute
   * @throws RuntimeException
   */
  public FilePicker(RelationshipAttributeDefinition attribute)
  {
    // The check runs before any state is set, so a rejected attribute leaves nothing half-applied.
    if (attribute.isEnumerated())
    {
      throw new RuntimeException("The picker tag cannot accept an enumerated attribute.");
    }

    // The writable override starts from the attribute's own writability; getIsWritable still ANDs
    // it with the metadata.
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  /**
   * Returns the display width of the picker.
   */
  public String getWidth()
  {
    return WIDTH;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.forms.Field#getFieldType()
   */
  @Override
  public FieldType getFieldType()
  {
    return FieldType.FilePicker;
  }
}
