/*
 * Course chooser form field; the attribute constructor sets the attribute's writable flag as the
 * override, then binds the attribute.
 */
package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;

/**
 * A form field shown as a course chooser.
 */
public class SelectCourse extends Field
{
  public SelectCourse()
  {
  }

  public SelectCourse(PropertyAttributeDefinition attribute)
  {
    setIsWritableOverride(attribute.isWritable());
    setAttribute(attribute);
  }

  @Override
  public FieldType getFieldType()
  {
    return FieldType.SelectCourse;
  }
}
