/*
 * Holds one property attribute definition as a mutable bean and links it to data objects. Most
 * members only store fields. The derived ones are isCustom (from the definition type),
 * isIdValueType (three Id-like value types), getColumnNames (up to three columns) and
 * getEntityDataType (a registry lookup by key). getValue and setValue look first in an IBbObject's
 * attribute set under the definition's name and fall back to the bean property of that name
 * through reflection, so one definition serves both bean properties and values kept only in the
 * attribute set.
 */
package blackboard.persist.metadata.impl;

import blackboard.data.IBbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.util.ReflectionUtil;

import java.beans.IntrospectionException;

/**
 * A property attribute as stored in attribute_definition (read through
 * AttributeDefinitionDbBbObjectMap, a property-by-property reflection map).
 */
public class BasePropertyDefinition implements PropertyAttributeDefinition
{
  /**
   * Type shared by every property definition; getDataType returns it, and each new instance gets a
   * fresh Id made with it.
   */
  public static final DataType DATA_TYPE = new DataType(PropertyAttributeDefinition.class);

  private Id _id = Id.newId(DATA_TYPE);
  private String _name;
  private String _description;
  private String _label;
  private String _tableName;
  private String _columnName;
  private String _columnName2;
  private String _columnName3;
  /**
   * Defaults to Custom, so isCustom is true until a loader or caller sets another type.
   */
  private AttributeDefinition.DefinitionType _definitionType = AttributeDefinition.DefinitionType.Custom;
  private boolean _external;
  private boolean _secure;
  private boolean _securable;
  private boolean _userVisible;
  /**
   * Writable by default; the creation manager sets it explicitly in each of its create methods.
   */
  private boolean _writable = true;
  private boolean _systemRequired;
  private String _entityDataTypeKey;
  private PropertyAttributeDefinition.ValueType _valueType;
  private AttributeDefinition.Status _status = AttributeDefinition.Status.Active;
  /**
   * Kept apart from _enumerated: setting one does not change the other.
   */
  private EnumeratedAttributeType _enumeratedAttributeType;
  private boolean _enumerated;

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String value)
  {
    _name = value;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String value)
  {
    _description = value;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String value)
  {
    _label = value;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public void setTableName(String value)
  {
    _tableName = value;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public void setColumnName(String value)
  {
    _columnName = value;
  }

  public String getColumnName2()
  {
    return _columnName2;
  }

  public void setColumnName2(String value)
  {
    _columnName2 = value;
  }

  public String getColumnName3()
  {
    return _columnName3;
  }

  public void setColumnName3(String value)
  {
    _columnName3 = value;
  }

  public AttributeDefinition.DefinitionType getDefinitionType()
  {
    return _definitionType;
  }

  public void setDefinitionType(AttributeDefinition.DefinitionType value)
  {
    _definitionType = value;
  }

  public boolean isExternal()
  {
    return _external;
  }

  public void setExternal(boolean value)
  {
    _external = value;
  }

  public boolean isSecure()
  {
    return _secure;
  }

  public void setSecure(boolean value)
  {
    _secure = value;
  }

  public boolean isSecurable()
  {
    return _securable;
  }

  public void setSecurable(boolean value)
  {
    _securable = value;
  }

  public boolean isUserVisible()
  {
    return _userVisible;
  }

  public void setUserVisible(boolean value)
  {
    _userVisible = value;
  }

  public boolean isWritable()
  {
    return _writable;
  }

  public void setWritable(boolean value)
  {
    _writable = value;
  }

  public boolean isSystemRequired()
  {
    return _systemRequired;
  }

  public void setSystemRequired(boolean value)
  {
    _systemRequired = value;
  }

  public String getEntityDataTypeKey()
  {
    return _entityDataTypeKey;
  }

  public void setEntityDataTypeKey(String value)
  {
    _entityDataTypeKey = value;
  }

  public PropertyAttributeDefinition.ValueType getValueType()
  {
    return _valueType;
  }

  public void setValueType(PropertyAttributeDefinition.ValueType value)
  {
    _valueType = value;
  }

  public AttributeDefinition.Status getStatus()
  {
    return _status;
  }

  public void setStatus(AttributeDefinition.Status value)
  {
    _status = value;
  }

  public EnumeratedAttributeType getEnumeratedAttributeType()
  {
    return _enumeratedAttributeType;
  }

  public void setEnumeratedAttributeType(EnumeratedAttributeType value)
  {
    _enumeratedAttributeType = value;
  }

  public boolean isEnumerated()
  {
    return _enumerated;
  }

  public void setEnumerated(boolean value)
  {
    _enumerated = value;
  }

  /**
   * Derived from the definition type rather than stored, so Core and System definitions both
   * answer false.
   */
  public boolean isCustom()
  {
    return _definitionType == AttributeDefinition.DefinitionType.Custom;
  }

  /**
   * True for Id, LoadableCourseId and LoadableUserId; every other value type, and a null one,
   * gives false.
   */
  public boolean isIdValueType()
  {
    return _valueType == PropertyAttributeDefinition.ValueType.Id
        || _valueType == PropertyAttributeDefinition.ValueType.LoadableCourseId
        || _valueType == PropertyAttributeDefinition.ValueType.LoadableUserId;
  }

  /**
   * The columns holding the value: the first column and those of the second and third that are
   * set.
   */
  public String[] getColumnNames()
  {
    // The third column is tested first, so a set third column with no second yields {first, null,
    // third}. A FormattedText attribute named bio made by the creation manager has bio and
    // bio_type set and returns {"bio", "bio_type"}; a plain one returns {"bio"}.
    if (_columnName3 != null)
    {
      return new String[] { _columnName, _columnName2, _columnName3 };
    }
    if (_columnName2 != null)
    {
      return new String[] { _columnName, _columnName2 };
    }
    return new String[] { _columnName };
  }

  /**
   * The entity type, resolved from its registry key.
   */
  public DataType getEntityDataType()
  {
    // Looked up in the registry on every call, so the result follows the registry's current state
    // rather than a stored DataType.
    return EntityTypeRegistryFactory.getInstance().getDataType(_entityDataTypeKey);
  }

  /**
   * Reads the value from the object: from its attribute set when it holds one of this name,
   * otherwise through the bean property.
   */
  public Object getValue(Object dataObject)
  {
    if (dataObject instanceof IBbObject && ((IBbObject) dataObject).getBbAttributes().hasAttribute(_name))
    {
      return ((IBbObject) dataObject).getBbAttributes().getBbAttribute(_name).getValue();
    }
    try
    {
      return ReflectionUtil.getPropertyValue(_name, dataObject);
    }
    catch (PersistenceException e)
    {
      // ReflectionUtil's checked PersistenceException is rethrown as an unchecked
      // IllegalArgumentException with the cause kept, so getValue declares no exception.
      throw new IllegalArgumentException("Unable to read attribute " + _name, e);
    }
  }

  /**
   * Writes the value into the object, the same way getValue reads it. An object with an attribute
   * set and no property of this name (e.g. the enrolment that a batch row re-enrols, under the
   * row's column name) takes the value into its set.
   */
  public void setValue(Object dataObject, Object value)
  {
    if (dataObject instanceof IBbObject && ((IBbObject) dataObject).getBbAttributes().hasAttribute(_name))
    {
      ((IBbObject) dataObject).getBbAttributes().getBbAttribute(_name).setValue(value);
      return;
    }
    // Reached only when the set lacks the name: an IBbObject with no matching bean property gets a
    // new entry through setObject, while a non-IBbObject, or one that has the property, falls
    // through to reflection.
    if (dataObject instanceof IBbObject && !hasProperty(dataObject))
    {
      ((IBbObject) dataObject).getBbAttributes().setObject(_name, value);
      return;
    }
    try
    {
      ReflectionUtil.setPropertyValue(_name, dataObject, value);
    }
    catch (PersistenceException e)
    {
      throw new IllegalArgumentException("Unable to set attribute " + _name, e);
    }
  }

  private boolean hasProperty(Object dataObject)
  {
    try
    {
      return ReflectionUtil.getPropertyDescriptor(dataObject, _name) != null;
    }
    catch (IntrospectionException e)
    {
      // An introspection error counts as no property, which sends the value into the attribute set
      // instead of failing.
      return false;
    }
  }
}
