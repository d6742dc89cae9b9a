package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A named type holding a sorted set of enumerated values.
 * 
 */
public class EnumeratedAttributeType
{
  /**
   * DataType constant
   */
  public static final DataType DATA_TYPE = new DataType(EnumeratedAttributeType.class);
  
  /** unique ID of this object */
  private Id _id;
  
  /** type of values this attribute type can hold */
  private PropertyAttributeDefinition.ValueType _valueType;
  
  /**
   * Not set by any constructor; stays null until set explicitly.
   */
  private String _name;
  
  private String _implementationClass;

  /** private collection of values (sorted) */
  private final Set<CustomEnumeratedValue> _enumValues;
  
  /** Related entity DataType */
  private DataType _entityDataType;
  
  /**
   * Constructs an instance of this class.
   * 
   */
  public EnumeratedAttributeType()
  {
    this(null, null);
  }

  /**
   * Constructs an instance of this class.
   * 
   * @param name 
   * @param valueType 
   * 
   */
  public EnumeratedAttributeType(String name, PropertyAttributeDefinition.ValueType valueType)
  {
    this(name, valueType, null);
  }

  /**
   * Constructs an instance of this class.
   * 
   * @param name 
   * @param valueType 
   * @param entityDataType
   * 
   */
  public EnumeratedAttributeType(String name, PropertyAttributeDefinition.ValueType valueType, DataType entityDataType)
  {
    _name = name;
    _valueType = valueType;
    // The comparator decides identity in this set: two values with equal element index and equal
    // string value count as duplicates, and the later add is silently dropped.
    _enumValues = new TreeSet<CustomEnumeratedValue>(new CustomEnumeratedValueComparator());
    _entityDataType = entityDataType;
  }

  /**
   * @return Returns the id.
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * @return return dataType
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * @return Returns the valueType.
   */
  public PropertyAttributeDefinition.ValueType getValueType()
  {
    return _valueType;
  }

   /**
    * @param id The id to set.
   */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * @param valueType The valueType to set.
   */
  public void setValueType(PropertyAttributeDefinition.ValueType valueType)
  {
    _valueType = valueType;
  }

  /**
   * @return Returns the name.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @param name The name to set.
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * @return Returns the values.
   */
  public Set<CustomEnumeratedValue> getValues()
  {
    // This is the internal set itself, so callers can add or remove values without passing through
    // the comparator rules here.
    return _enumValues;
  }

  /**
   * @param values The values to add.
   */
  public void addValues(Set<CustomEnumeratedValue> values)
  {
    // Duplicates by comparator order are ignored; a null set argument throws.
    _enumValues.addAll(values);
  }

  /**
   * @param value The value to add.
   */
  public void addValue(CustomEnumeratedValue value)
  {
    _enumValues.add(value);
  }

  /**
   * Comparator for sorting values.
   * 
   */
  public static class CustomEnumeratedValueComparator implements Comparator<CustomEnumeratedValue>
  {
    /**
     * Nulls sort first, so a null value can be held in the set, but the loops in the definition
     * class would then throw on it.
     */
    @Override
    public int compare(CustomEnumeratedValue o1, CustomEnumeratedValue o2)
    {
      if(null == o1)
      {
        if(null == o2)
          return 0;
        else
          return -1;
      }
      if(null == o2)
        return 1;

      // compare display order first
      int bDisplayOrder = o1.getElementIndex().compareTo(o2.getElementIndex());
      if(0 != bDisplayOrder)
        return bDisplayOrder;
  
      // If elementIndex are the same, order by String value
      return o1.getStringValue().compareTo(o2.getStringValue());
    }
  }

  public String getImplementationClass()
  {
    return _implementationClass;
  }

  public void setImplementationClass(String implementationClass)
  {
    _implementationClass = implementationClass;
  }
  
  /**
  * @return Data type of the related entity.
  */

  public DataType getEntityDataType()
  {
    return _entityDataType;
  }

  /**
   * Sets data type of the related entity.
   */
  public void setEntityDataType(DataType entityDataType)
  {
    _entityDataType = entityDataType;
  }

}
