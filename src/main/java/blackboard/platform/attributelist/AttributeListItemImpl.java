/*
 * Holds one list row as a map from attribute name to value, tagged with the data type of the row's
 * base object. Callers fill it with addValue and read it back as a read-only view, as its names,
 * or as its "id" entry. The getValuesAsObject methods build a new instance reflectively and copy
 * matching entries into it through property definitions from the attribute definition manager,
 * either for the base type or for one named reference.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of AttributeListItem.
 */
public class AttributeListItemImpl implements AttributeListItem
{
  private final Map<String,Object> _valueMap;
  private final DataType _dataType;
  
  @Override
  public Id getBaseObjectId()
  {
    // Returns null when no "id" entry was added, and throws ClassCastException if something other
    // than an Id was stored under it.
    return (Id) _valueMap.get("id");
  }
  
  public AttributeListItemImpl(DataType dataType)
  {
    _valueMap = new HashMap<String,Object>();
    _dataType = dataType;
  }
  
  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("AttributeListItemImpl[");
    // Entries come out in hash map order, and each one is followed by ", ", so a separator also
    // comes before the closing bracket.
    for (String colName : _valueMap.keySet())
    {
      buf.append(colName + ": " + _valueMap.get(colName) + ", ");
    }
    buf.append("]");
    return buf.toString();
  }
  
  @Override
  public Map<String,Object> getValues()
  {
    return Collections.unmodifiableMap(_valueMap);
  }
  
  

  @Override
  public Set<String> getAttributeNames()
  {
    return getValues().keySet();
  }

  public void addValue(String key, Object value)
  {
    _valueMap.put(key,value);
  }

  @Override
  public DataType getBaseDataType()
  {
    return _dataType;
  }

  @Override
  public Object getValuesAsObject()
  {
    try
    {
      AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
      // Needs an accessible no-argument constructor on the type class; reflective failures are
      // rethrown as RuntimeException below.
      Object instance = _dataType.getTypeClass().newInstance();
      for (String key : _valueMap.keySet())
      {
        // Only the base type's own attributes are copied here, so any key holding a dot or a hash
        // is passed over.
        if ( !key.contains(".") && !key.contains("#")  )  // don't handle references for now
        {
          PropertyAttributeDefinition definition = adm.getPropertyDefinition(_dataType, key);
          Object value = _valueMap.get(key);
          // Null values are not set, so those properties keep whatever the new instance was
          // constructed with.
          if (value != null) definition.setValue(instance, value);
        }
      }
      return instance;
    }
    catch (InstantiationException e)
    {
      throw new RuntimeException("Unable to instanciate object",e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException("Unable to instanciate object",e);
    }
  }

  @Override
  public Object getValuesAsObject(String referenceIdAttributeName)
  {
    try
    {
      AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
      DataType dataType = null;
      // Takes the declared type of the reference attribute whose name matches as the class to
      // build.
      for (ReferenceAttribute refAtt: adm.getReferenceAttributes(_dataType))
      {
        if (refAtt.name().equals(referenceIdAttributeName))
        {
          dataType = new DataType(refAtt.type());
          break;
        }
      }
      if (dataType == null)
      {
        throw new RuntimeException("Unknown reference attribute: " + referenceIdAttributeName);
      }
      
      Object instance = dataType.getTypeClass().newInstance();
      for (String key : _valueMap.keySet())
      {
        // The dot is part of the match, so a reference named "a" does not pick up keys of a
        // reference named "ab".
        if (key.startsWith(referenceIdAttributeName + "."))
        {
          // Cuts at the first dot: with reference "a", the key "a.b" gives "b" and "a.b.c" gives
          // "b.c".
          String attName = key.substring(key.indexOf('.')+1);
          PropertyAttributeDefinition definition = adm.getPropertyDefinition(dataType,attName);
          Object value = _valueMap.get(key);
          if (value != null) definition.setValue(instance, value);
        }
      }
      return instance;
    }
    catch (InstantiationException e)
    {
      throw new RuntimeException("Unable to instanciate object",e);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException("Unable to instanciate object",e);
    }
  }
}
