/*
 * Describes an attribute whose values are the constants of a Java enum property on an entity
 * class. The constructor records the name and entity type, then introspects that class for the
 * property of the same name. It caches that property's enum constants along with one wrapper per
 * constant. Lookups by external name, by enum value and by data object all return those shared
 * wrappers, and the value set is a read-only view over them. The value type and the enumerated
 * flag are fixed, so their setters do nothing.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

public class EnumAttributeDefinition extends BasePropertyDefinition implements EnumeratedAttributeDefinition
{

    /**
     * The super setters are called explicitly because this class overrides both of them to do
     * nothing. Calling them unqualified would leave the base fields unset.
     */
    public EnumAttributeDefinition(String name, String dataTypeKey)
    {
        super.setValueType(PropertyAttributeDefinition.ValueType.Enum);
        super.setEnumerated(true);
        super.setName(name);
        super.setEntityDataTypeKey(dataTypeKey);
        // Must follow setName and setEntityDataTypeKey, because initValues reads both.
        initValues();
    }

    private void initValues()
    {
        try
        {
            Class<?> entityClass = getEntityDataType().getTypeClass();
            BeanInfo beanInfo = Introspector.getBeanInfo(entityClass);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();

            for (PropertyDescriptor descriptor : descriptors)
            {
                // If no property matches the name, both arrays stay null.
                if (descriptor.getName().equals(getName()))
                {
                    Class<?> enumClass = descriptor.getPropertyType();
                    _enumValues = (Enum[]) enumClass.getEnumConstants();
                    // getEnumConstants returns constants in declaration order, so wrapper i
                    // belongs to the constant whose ordinal is i. getEnumeratedValue relies on
                    // this.
                    _enumWrappers = new EnumWrapper[_enumValues.length];
                    for (int i = 0; i < _enumValues.length; i++)
                    {
                        _enumWrappers[i] = new EnumWrapper(i);
                    }
                }
            }
        }
        catch (IntrospectionException e)
        {
            // An introspection failure is rethrown unchecked, so constructing the definition
            // fails.
            throw new RuntimeException("Unable to load values for enumeration", e);
        }
    }

    @Override
    public void setEnumerated(boolean enumerated)
    {
        // Always enumerated; the argument is ignored
    }

    @Override
    public void setValueType(PropertyAttributeDefinition.ValueType valueType)
    {
        // Always Enum; the argument is ignored
    }

    public boolean isEnumerated()
    {
        return true;
    }

    public PropertyAttributeDefinition.ValueType getValueType()
    {
        return PropertyAttributeDefinition.ValueType.Enum;
    }

    /**
     * Accepts only one of the cached constants. For example, a plain string that names a constant
     * is rejected with IllegalArgumentException, because enum equals compares identity.
     */
    @Override
    public void setValue(Object dataObject, Object value)
    {
        boolean match = false;
        for (int i = 0; !match && i < _enumValues.length; i++)
        {
            match = match || _enumValues[i].equals(value);
        }
        if (match)
        {
            super.setValue(dataObject, value);
        }
        else
        {
            throw new IllegalArgumentException("Value not in set of enumerated values: " + value);
        }
    }

    /**
     * Returns a new view on each call, backed by the cached wrappers. It cannot be modified,
     * because the iterator refuses remove and AbstractSet's add throws.
     */
    public Set<EnumeratedAttributeDefinition.EnumeratedValue> getEnumeratedValues()
    {
        return new EnumSet();
    }

    /**
     * Matches on the constant's name(), which is case-sensitive. An unknown name gives null, and a
     * null argument throws NullPointerException.
     */
    public EnumeratedAttributeDefinition.EnumeratedValue fromExternalString(String externalString)
    {
        EnumeratedAttributeDefinition.EnumeratedValue toReturn = null;

        for (int i = 0; i < _enumValues.length; i++)
        {
            if (externalString.equals(_enumValues[i].name()))
            {
                toReturn = _enumWrappers[i];
            }
        }
        return toReturn;
    }

    public EnumeratedAttributeDefinition.EnumeratedValue fromEnumValue(Object enumValue)
    {
        EnumeratedAttributeDefinition.EnumeratedValue toReturn = null;
        try
        {
            // An object that is not an enum fails this cast and gives null. An enum of a different
            // type simply finds no match.
            Enum<?> e = (Enum) enumValue;
            for (int i = 0; i < _enumValues.length; i++)
            {
                if (e.equals(_enumValues[i]))
                {
                    toReturn = _enumWrappers[i];
                }
            }
        }
        catch (ClassCastException e)
        {
            // Not an enum value; null is returned
        }
        return toReturn;
    }

    /**
     * Writes the wrapped constant directly through the base setter, without the membership check
     * in setValue.
     */
    public void setEnumeratedValue(Object target, EnumeratedAttributeDefinition.EnumeratedValue value)
    {
        super.setValue(target, value.getEnumValue());
    }

    public EnumeratedAttributeDefinition.EnumeratedValue getEnumeratedValue(Object dataObject)
    {
        Enum<?> e = (Enum) super.getValue(dataObject);
        // Finds the wrapper by ordinal. If the property holds null, e.ordinal() throws
        // NullPointerException.
        return _enumWrappers[e.ordinal()];
    }

    /**
     * An inner class, so each wrapper reads the outer cached constants. Its label is the
     * constant's toString, its external string is the constant's name, and every constant counts
     * as available.
     */
    private class EnumWrapper implements EnumeratedAttributeDefinition.EnumeratedValue
    {
        public EnumWrapper(int index)
        {
            _index = index;
        }

        public String getLabel()
        {
            return _enumValues[_index].toString();
        }

        public Object getEnumValue()
        {
            return _enumValues[_index];
        }

        public String getExternalString()
        {
            return _enumValues[_index].name();
        }

        public boolean isAvailable()
        {
            return true;
        }

        final int _index;
    }

    /**
     * Each iterator starts at index 0 and walks the wrappers in declaration order.
     */
    private class EnumIter implements Iterator<EnumeratedAttributeDefinition.EnumeratedValue>
    {

        public boolean hasNext()
        {
            return index < _enumWrappers.length;
        }

        public EnumeratedAttributeDefinition.EnumeratedValue next()
        {
            return _enumWrappers[index++];
        }

        public void remove()
        {
            throw new UnsupportedOperationException("Remove not supported");
        }

        private int index = 0;
    }

    private class EnumSet extends AbstractSet<EnumeratedAttributeDefinition.EnumeratedValue>
    {

        @Override
        public Iterator<EnumeratedAttributeDefinition.EnumeratedValue> iterator()
        {
            return new EnumIter();
        }

        @Override
        public int size()
        {
            // The size is the number of constants, which equals the number of wrappers the
            // iterator yields.
            return _enumValues.length;
        }
    }

    private Enum<?>[] _enumValues;
    private EnumWrapper[] _enumWrappers;
}
