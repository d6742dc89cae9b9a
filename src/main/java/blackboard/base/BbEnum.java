package blackboard.base;

import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.util.StringUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * BbEnum is the base class for extendable typesafe enumeration in Blackboard.
 */

public abstract class BbEnum implements Comparable<Object>, Serializable
{
	private static final long serialVersionUID = 9013851522110589133L;

	private final String _externalString;

	private final String _fieldName;

	private boolean _isDefault;

	/**
	 * One map is shared by all enum classes, so the key holds both the field name and the class.
	 * The map is synchronized, but a get followed by a put is not atomic, so two threads may both
	 * run the lookup for one key.
	 */
	private static final Map<CacheKey, BbEnum> _fromFieldNameCache =
			Collections.synchronizedMap(new HashMap<CacheKey, BbEnum>());

	/**
	 * Constructor
	 *
	 * @param enumFieldName
	 */

	protected BbEnum(String enumFieldName)
	{
		// For example, FormattedText.Type.HTML gives "blackboard.base.FormattedText$Type:HTML".
		// The runtime class name is used, so a constant built in a subclass carries the subclass
		// name.
		_externalString = getClass().getName() + ":" + enumFieldName;
		_fieldName = enumFieldName;
		_isDefault = false;
	}

	/**
	 * @param enumClass
	 * @return BbEnum[]
	 * @RunAsSystem
	 */

	public static BbEnum[] getValues(Class<?> enumClass)
	{
		try
		{
			Field[] fields = enumClass.getFields();
			ArrayList<BbEnum> list = new ArrayList<BbEnum>(fields.length);
			for(Field f : fields)
			{
				// Only static fields are read, so the argument to get is ignored. A constant
				// reachable under two names, such as an alias, is listed once.
				if(Modifier.isStatic(f.getModifiers()) && f.get(enumClass) instanceof BbEnum)
				{
					BbEnum val = (BbEnum)f.get(enumClass);
					if(!list.contains(val)) { list.add(val); }
				}
			}
			int[] arrayDims = {list.size()};
			// The array is created with enumClass as its component type, so callers can cast the
			// result to their own array type, such as Type[].
			return (BbEnum[])list.toArray((BbEnum[])Array.newInstance(enumClass, arrayDims));
		}
		catch(IllegalAccessException ignored)
		{
			ignored.printStackTrace();
		}
		// On an access failure the trace is printed and an empty array is returned instead of
		// throwing.
		return new BbEnum[0];
	}

	/**
	 * @param externalString
	 * @param enumClass
	 * @return BbEnum
	 * @RunAsSystem
	 */

	public static BbEnum fromExternalString(String externalString, Class<?> enumClass)
	{
		if(!BbEnum.class.isAssignableFrom(enumClass)) { throw new IllegalArgumentException("Target class does not extend BbEnum: " + enumClass.getName()); }
		try
		{
			Field[] fields = enumClass.getFields();
			for(Field f : fields)
			{
				if(Modifier.isStatic(f.getModifiers()) && f.get(enumClass) instanceof BbEnum)
				{
					BbEnum val = (BbEnum)f.get(enumClass);
					if(val._externalString.equals(externalString)) { return val; }
				}
			}
		}
		catch(IllegalAccessException ignored)
		{
			ignored.printStackTrace();
		}
		throw new IllegalArgumentException("Element not found in enumeration: " + externalString + " of class: " + enumClass.getName());
	}

	/**
	 * @param fieldName
	 * @param enumClass
	 * @return BbEnum
	 */

	public static BbEnum fromFieldName(String fieldName, Class<?> enumClass)
	{
		return fromFieldName(fieldName, enumClass, false);
	}

	/**
	 * @param fieldName
	 * @param enumClass
	 * @param returnDefault
	 * @return BbEnum
	 */

	public static BbEnum fromFieldName(String fieldName, Class<?> enumClass, boolean returnDefault)
	{
		try
		{
			// An empty name with returnDefault gives the default element, or null when the class
			// defines none. The cache is not consulted in this case.
			if(StringUtil.isEmpty(fieldName) && returnDefault) { return BbEnum.getDefaultElement(enumClass); }
			CacheKey key = new CacheKey(fieldName, enumClass);
         BbEnum value = (BbEnum)_fromFieldNameCache.get(key); 
         
			if(value == null)
			{
            // Only lookups that resolve by name are cached; a default fallback or a lookup that
            // throws stores nothing.
            value = computeFromFieldName(fieldName, enumClass, returnDefault);
            if(value._fieldName.equals(fieldName)) { _fromFieldNameCache.put(key, value); }
			}
			return value;
		}
		catch(IllegalArgumentException ie)
		{
			/*
			 * see if this exception was caused by an attempt to map an InstRole to a PortalRole field name
			 * if it was, we need to handle it and return the InstRole for that PortalRole
			 */
			if(enumClass.equals(User.InstRole.class))
			{
				// An InstRole name that matches no constant is looked up as a portal role ID. A
				// missing role or a load failure gives null rather than an exception.
				PortalRole pRole = null;
				try
				{
					pRole = PortalRoleDbLoader.Default.getInstance().loadByRoleId(fieldName);
				}
				catch(KeyNotFoundException e)
				{
					e.printStackTrace();
					return null;
				}
				catch(PersistenceException e)
				{
					e.printStackTrace();
					return null;
				}
				return new User.InstRole(pRole.getRoleID(), pRole.getRoleName());
			}
			/*
			 * see if this is System Role
			 */
			else if( enumClass.equals(User.SystemRole.class))
			{
				return User.SystemRole.mapToUserSystemRole(fieldName);
			}
			else
			{
				// Every other class gets the original IllegalArgumentException.
				throw ie;
			}
		}
	}

	private static BbEnum computeFromFieldName(String fieldName, Class<?> enumClass, boolean returnDefault)
	{
		if(!BbEnum.class.isAssignableFrom(enumClass)) { throw new IllegalArgumentException("Target class does not extend BbEnum: " + enumClass.getName()); }
		try
		{
			Field[] fields = enumClass.getFields();
			for(Field f : fields)
			{
				if(Modifier.isStatic(f.getModifiers()) && f.get(enumClass) instanceof BbEnum)
				{
					BbEnum val = (BbEnum)f.get(enumClass);
					if(val._fieldName.equals(fieldName)) { return val; }
				}
			}
		}
		catch(IllegalAccessException ignored)
		{
			ignored.printStackTrace();
		}
		// The first static field matching the name wins. The default is used only as a fallback
		// when no name matches.
		if(returnDefault && null != BbEnum.getDefaultElement(enumClass)) { return BbEnum.getDefaultElement(enumClass); }

		throw new IllegalArgumentException("Element not found in enumeration: " + fieldName + " of class: " + enumClass.getName());
	}

	/**
	 * @return String
	 */

	public String toExternalString()
	{
		return _externalString;
	}

	/**
	 * @return String
	 */

	public String toFieldName()
	{
		return _fieldName;
	}

	/**
	 * toString
	 */

	public String toString()
	{
		return toExternalString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */

	public int compareTo(Object obj) throws ClassCastException
	{
		BbEnum e = (BbEnum)obj;
		// Orders by class name, then field name, not by declaration order. For example,
		// "...Type:HTML" sorts before "...Type:PLAIN_TEXT". An argument that is not a BbEnum
		// throws ClassCastException.
		return _externalString.compareTo(e.toExternalString());
	}

	public Object readResolve()
	{
		// Swaps a deserialized copy for the matching constant, so == comparisons against the
		// static fields still hold after serialization.
		return fromExternalString(_externalString, getClass());
	}

	/**
	 * @return boolean
	 */

	public boolean isDefault()
	{
		return _isDefault;
	}

	/**
	 * Set instance as the default.
	 *
	 * @param element
	 * @return BbEnum
	 */
	protected static BbEnum defineDefault(BbEnum element)
	{
		// This mutates the shared constant. It must run during the enum class's static
		// initialization, before any lookup asks for a default.
		element._isDefault = true;
		return element;
	}

	/**
	 * Set instance as an alias to another enum.
	 *
	 * @param element
	 * @return BbEnum
	 */
	protected static BbEnum defineAlias(BbEnum element)
	{
		return element;
	}

	/**
	 * @param enumClass
	 * @return BbEnum or null if none found w/default flag set.
	 * @throws IllegalArgumentException if enum does not decend from BbEnum
	 */
   
	public static BbEnum getDefaultElement(Class<?> enumClass) throws IllegalArgumentException
	{
		if(!BbEnum.class.isAssignableFrom(enumClass)) { throw new IllegalArgumentException("Target class does not extend BbEnum: " + enumClass.getName()); }
		try
		{
			Field[] fields = enumClass.getFields();
			for(Field f : fields)
			{
				if(Modifier.isStatic(f.getModifiers()) && f.get(enumClass) instanceof BbEnum)
				{
					BbEnum val = (BbEnum)f.get(enumClass);
					if(val._isDefault) { return val; }
				}
			}
			return null;
		}
		catch(IllegalAccessException ignored)
		{
			ignored.printStackTrace();
			return null;
		}
	}
   
   private static class CacheKey
   {
      private final String _fieldName;  
      private final Class<?> _enumClass;
      private final int _hashCode;
      
      CacheKey(String fieldName, Class<?> enumClass)
      {
         _fieldName = fieldName;
         _enumClass = enumClass;
         // The hash is computed once, since both fields are final. A null field name throws
         // NullPointerException here.
         _hashCode = _fieldName.hashCode() ^ _enumClass.hashCode();
      }

      @Override
      public boolean equals(Object obj)
      {
         if(!(obj instanceof CacheKey))
            return false;
         
         CacheKey otherKey = (CacheKey)obj;
         
         return (_fieldName.equals(otherKey._fieldName) && _enumClass.equals(otherKey._enumClass));
      }

      @Override
      public int hashCode()
      {
         return _hashCode;
      }
   }
}
