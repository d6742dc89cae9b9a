/*
 * Getter and setter pairs for one row of metadata picker attribute values: a label, an attribute
 * name and value, and the ids of its field and of the user preference it belongs to.
 */
package blackboard.platform.contentsystem.data;

import blackboard.persist.Id;

/**
 * Represents a row in the MetadataPickerAttributeValues table.
 */
public interface IMetadataPickerAttributeValues
{
  public void setLabel(String label);

  public String getLabel();

  public Id getUserPreferenceId();

  public void setUserPreferenceId(Id userPreferenceId);

  public Id getFieldId();

  public void setFieldId(Id fieldId);

  public String getAttributeValue();

  public void setAttributeValue(String attributeValue);

  public String getAttributeName();

  public void setAttributeName(String attribute);
}
