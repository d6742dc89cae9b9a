/*
 * Binds a property definition to an EnumeratedAttributeType and converts between the raw values
 * stored on data objects and that type's CustomEnumeratedValue entries. Writes store only a
 * value's enum value. Reads and lookups scan the type's sorted set and return the first match, or
 * null when none matches.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;

import java.util.Iterator;
import java.util.Set;

/**
 * Definition of an enumerated property attribute.
 * 
 */
public class EnumeratedAttributeDefinitionImpl extends BasePropertyDefinition implements EnumeratedAttributeDefinition
{
  /**
   * DataType constant
   */
  public static final DataType DATA_TYPE = new DataType(EnumeratedAttributeDefinition.class);

  /**
   * Starts with no type. This constructor sets the enumerated flag itself, while the other
   * constructor leaves that flag to the superclass.
   */
  public EnumeratedAttributeDefinitionImpl()
  {
    this(null);
    super.setEnumerated(true);
  }

  /**
   * Constructs an instance of this class.
   * 
   * @param type
   *          EnumeratedAttributeType of this definition
   * 
   */
  public EnumeratedAttributeDefinitionImpl(EnumeratedAttributeType type)
  {
    super.setEnumeratedAttributeType(type);
  }

  @Override
  public Set<EnumeratedValue> getEnumeratedValues()
  {
    // Gives back the set held by the type, not a copy, so changes made through it reach the type;
    // the cast only widens the element type.
    Set<? extends EnumeratedValue> s = getEnumeratedAttributeType().getValues();
    return (Set<EnumeratedValue>) s;
  }

  @Override
  public EnumeratedValue fromExternalString(String externalString)
  {
    Iterator iterator = getEnumeratedAttributeType().getValues().iterator();
    while(iterator.hasNext())
    {
      // Values are visited in the type's order (element index, then string value), so if two
      // values share an external string, the earlier one wins.
      EnumeratedValue v = (CustomEnumeratedValue) iterator.next();
      if(v.getExternalString().equals(externalString))
        return v;
    }
    return null;
  }

  @Override
  public EnumeratedValue fromEnumValue(Object enumValue)
  {
    Iterator iterator = getEnumeratedAttributeType().getValues().iterator();
    while(iterator.hasNext())
    {
      EnumeratedValue v = (CustomEnumeratedValue) iterator.next();
      if(v.getEnumValue().equals(enumValue))
        return v;
    }
    return null;
  }

  
  /**
   * Matches on persistence Id rather than on the enum value, and returns null when no value has
   * that Id.
   */
  public EnumeratedValue fromEnumId(Id customEnumId)
  {
    for (CustomEnumeratedValue v : getEnumeratedAttributeType().getValues())
    {
      if (v.getId().equals(customEnumId))
        return v;
    }
    return null;
  }
  
  @Override
  public void setEnumeratedValue(Object target, EnumeratedValue value)
  {
    // Stores only the underlying enum value, which getEnumeratedValue maps back by equality.
    setValue(target, value.getEnumValue());
  }

  @Override
  public EnumeratedValue getEnumeratedValue(Object dataObject)
  {
    // Reads the raw stored value, then finds the value whose enum value equals it; null if the
    // stored value matches none.
    Object enumValue = getValue(dataObject);
    Iterator iterator = getEnumeratedAttributeType().getValues().iterator();
    while(iterator.hasNext())
    {
      EnumeratedValue v = (CustomEnumeratedValue) iterator.next();
      if(v.getEnumValue().equals(enumValue))
        return v;
    }
    return null;
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  @Override
  public boolean isEnumerated()
  {
    return true;
  }
}
