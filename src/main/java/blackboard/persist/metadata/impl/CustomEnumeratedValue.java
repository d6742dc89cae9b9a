/*
 * Holds one stored value of an enumerated attribute as a plain bean, whose properties are the ones
 * the custom enumerated value mapping strategy maps onto its table. The label is kept raw as
 * stored and is localized only when read through getLabel. The enum value lives in the string
 * field, so reading or writing it requires the value type to be set first, to one of the two
 * string kinds.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.intl.LocalizationUtil;

public class CustomEnumeratedValue implements EnumeratedAttributeDefinition.EnumeratedValue
{
  public static final DataType DATA_TYPE = new DataType(CustomEnumeratedValue.class);

  private static final String RESOURCE_BUNDLE = "enum_attribute_value";

  /**
   * Uses the stored label as a key into the enum_attribute_value bundle. What comes back for a key
   * that is not in the bundle depends on LocalizationUtil.
   */
  public String getLabel()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  public Object getEnumValue()
  {
    Object toReturn;

    // Switching on a null enum throws NullPointerException, so the value type must be set before
    // this is called.
    switch (getValueType())
    {
      case ShortString:
      case MediumString:
        toReturn = _stringValue;
        break;
      default:
        // Every other value type is refused rather than converted.
        throw new UnsupportedOperationException("Currently only supports string enumerations, valueType was " + getValueType());
    }

    return toReturn;
  }

  /**
   * Fails in the same way as getEnumValue for non-string types, and throws NullPointerException
   * when the string value is null.
   */
  public String getExternalString()
  {
    return getEnumValue().toString();
  }

  public Id getId()
  {
    return _id;
  }

  public Id getEnumeratedAttributeTypeId()
  {
    return _enumeratedAttributeTypeId;
  }

  public PropertyAttributeDefinition.ValueType getValueType()
  {
    return _valueType;
  }

  public void setEnumeratedAttributeTypeId(Id enumeratedAttributeTypeId)
  {
    _enumeratedAttributeTypeId = enumeratedAttributeTypeId;
  }

  /**
   * setValueType must be called first, or this switch fails. An argument that is not a String
   * gives ClassCastException.
   */
  public void setEnumValue(Object enumValue)
  {
    switch (getValueType())
    {
      case ShortString:
      case MediumString:
        _stringValue = (String) enumValue;
        break;
      default:
        throw new UnsupportedOperationException("Currently only supports string enumerations, valueType was " + getValueType());
    }
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Stores the raw label, not a localized one. getLabel later uses it as a bundle key.
   */
  public void setLabel(String label)
  {
    setPersistentLabel(label);
  }

  public void setPersistentLabel(String label)
  {
    _label = label;
  }

  /**
   * Returns the raw label value that is stored in the DB. This value may or may not
   * be used as a resource bundle key depending on how it was entered into the system.
   * @return  the label value as it appears in the database
   */
  public String getPersistentLabel()
  {
    return _label;
  }

  public void setValueType(PropertyAttributeDefinition.ValueType valueType)
  {
    _valueType = valueType;
  }

  public String getStringValue()
  {
    return _stringValue;
  }

  public void setStringValue(String stringValue)
  {
    _stringValue = stringValue;
  }

  public Integer getElementIndex()
  {
    return _elementIndex;
  }

  public void setElementIndex(Integer elementIndex)
  {
    _elementIndex = elementIndex;
  }

  public boolean isAvailable()
  {
    return _isAvailable;
  }

  public void setAvailable(boolean isAvailable)
  {
    _isAvailable = isAvailable;
  }

  private Id _id;
  private String _label;
  private String _stringValue;
  private PropertyAttributeDefinition.ValueType _valueType;
  private Id _enumeratedAttributeTypeId;
  private Integer _elementIndex;
  /**
   * A new value starts out available.
   */
  private boolean _isAvailable = true;
}
