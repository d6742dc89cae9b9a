/*
 * Reads and writes an object's mapped values through a set of attribute definitions looked up by
 * mapping name, except for the id mapping, which uses reflection on the object's id property
 * instead.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ValueHandler;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.util.ReflectionUtil;

import java.util.Set;

public class AttributeDefinitionValueHandler implements ValueHandler
  {
    /**
     * Held by reference, so later changes to the passed set are seen by lookups.
     */
    private final Set<PropertyAttributeDefinition> _definitions;

    public AttributeDefinitionValueHandler(Set<PropertyAttributeDefinition> definitions)
    {
      _definitions = definitions;
    }

    /**
     * Scans the set in order; when several definitions share a name, the first one the iterator
     * yields wins, and no match gives null.
     */
    private PropertyAttributeDefinition getDefinition(String name)
    {
      for (PropertyAttributeDefinition def : _definitions)
      {
        if (def.getName().equals(name))
        {
          return def;
        }
      }

      return null;
    }

    public Object getTargetValue(Object target, DbObjectMap map, String mappingName)
        throws PersistenceException
    {
      if (mappingName.equals("id"))
      {
        return ReflectionUtil.getPropertyValue(mappingName, target);
      }

      PropertyAttributeDefinition def = getDefinition(mappingName);

      // A name with no definition reads as null instead of failing.
      if (def == null)
        return null;

      return def.getValue(target);
    }

    public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object obj)
        throws PersistenceException
    {
      if (mappingName.equals("id"))
      {
        ReflectionUtil.setPropertyValue(mappingName, target, obj);
      }

      PropertyAttributeDefinition def = getDefinition(mappingName);
      // Names with no definition are ignored, so nothing is written for them.
      if (def == null)
        return;

      setTargetValue(target, obj, def);
    }

    @SuppressWarnings("unused")
    public static final void setTargetValue(Object target, Object value, PropertyAttributeDefinition def)
    {
      def.setValue(target, value);
    }
  }
