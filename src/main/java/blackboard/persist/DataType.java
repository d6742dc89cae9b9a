package blackboard.persist;

import blackboard.data.BbObject;
import blackboard.data.Identifiable;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes the type of a persistable object by its class, and maps it
 * to the names of its database loader and persister.
 */

public class DataType
{
  /**
   * Creates a DataType for the given class; a null class gives the null data type.
   * 
   * @param typeClass the class this type describes
   */
  public DataType(Class<?> typeClass)
  {
    _typeClass = typeClass;
    // The name is the key for equals and hashCode; a null class gets the reserved name
    // NULL_DATA_TYPE.
    _name = (typeClass == null ? STR_NULL_DATA_TYPE : _typeClass
        .getName());
  }

  /**
   * This constructor is here for backwards compatibility only.
   * It will create a DataType with the given class name.
   * 
   * @param strName the fully qualified class name
   * @deprecated use {@link #DataType(Class)}
   */
  @Deprecated
  public DataType(String strName)
  {
    if (strName != null)
    {
      _name = strName;
      try
      {
        // An unknown class name still gives a usable DataType by name, but with a null class,
        // which dataTypeToType cannot use.
        _typeClass = Class.forName(_name);
      }
      catch (ClassNotFoundException e)
      {
        LogServiceFactory.getInstance().logDebug(e.getMessage(), e);
        _typeClass = null;
      }
    }
    else
    {
      _name = STR_NULL_DATA_TYPE;
      _typeClass = null;
    }
  }

  public boolean equals(Object object)
  {
    if (this == object)
      return true;

    if (object instanceof DataType)
    {
      return _name.equals(((DataType)object).getName());
    }
    else
    {
      return false;
    }
  }

  public int hashCode()
  {
    return _name.hashCode();
  }

  public Class<?> getTypeClass()
  {
    return _typeClass;
  }

  public String getName()
  {
    return _name;
  }

  public String toString()
  {
    return _name;
  }

  public static String toDbLoaderType(DataType dataType)
  {
    // Synchronized map without a lock around the lookup; concurrent first lookups may both compute, and a null result
    // is cached too.
    if (_hmLoaderTypeCache.containsKey(dataType))
      return _hmLoaderTypeCache.get(dataType);
    else
    {
      String strLoaderType = dataTypeToType(dataType, true);
      _hmLoaderTypeCache.put(dataType, strLoaderType);
      return strLoaderType;
    }
  }

  public static String toDbPersisterType(DataType dataType)
  {
    if (_hmPersisterTypeCache.containsKey(dataType))
      return _hmPersisterTypeCache.get(dataType);
    else
    {
      String strPersisterType = dataTypeToType(dataType, false);
      _hmPersisterTypeCache.put(dataType, strPersisterType);
      return strPersisterType;
    }
  }

  private static String dataTypeToType(DataType dataType, boolean bLoader)
  {
    // Identity test; only the shared NULL_DATA_TYPE constant gets this shortcut, while equal
    // copies go on.
    if (dataType == NULL_DATA_TYPE)
      return null;

    BbPersistenceManager bbPm = PersistenceServiceFactory
        .getInstance().getDbPersistenceManager();

    DataType tmpDataType = dataType;

    // See if the annotations have an explicitly specified type
    String strTemp;
    if (bLoader)
    {
      // A LoaderKey or PersisterKey annotation takes precedence over the naming rule.
      LoaderKey key = tmpDataType.getTypeClass().getAnnotation(LoaderKey.class);
      if (key != null)
        return key.value();
    }
    else
    {
      PersisterKey key = tmpDataType.getTypeClass().getAnnotation(PersisterKey.class);
      if (key != null)
        return key.value();
    }

    // Try the short class name, then walk up the superclasses until BbObject
    while (true)
    {
      try
      {
        // Example: "blackboard.data.user.User" gives "UserDbLoader" or "UserDbPersister".
        strTemp = tmpDataType._name.substring(tmpDataType._name
            .lastIndexOf('.') + 1);
        strTemp += (bLoader ? "DbLoader" : "DbPersister");

        // Used only as an existence probe; any exception means no such loader or persister.
        if (bLoader)
          bbPm.getLoader(strTemp);
        else
          bbPm.getPersister(strTemp);

        return strTemp;
      }
      catch (Exception e)
      {}

      try
      {
        Class thisClass = Class.forName(tmpDataType._name);
        Class parentClass = thisClass.getSuperclass();
        if (!parentClass.getName().equals(BbObject.class.getName()))
        {
          // Needs a public no-arg constructor in the parent; any failure ends the search and
          // returns null.
          Identifiable parentObj = (Identifiable)parentClass.newInstance();
          tmpDataType = parentObj.getDataType();
        }
        else
        {
          break;
        }
      }
      catch (Exception ig)
      {
        break;
      }
    }
    return null;
  }

  private String _name;
  private Class<?> _typeClass;

  private static Map<DataType, String> _hmLoaderTypeCache = Collections.synchronizedMap(new HashMap<DataType, String>());
  private static Map<DataType, String> _hmPersisterTypeCache = Collections.synchronizedMap(new HashMap<DataType, String>());

  /**
   * DataType for a null data type.
   */
  public static final DataType NULL_DATA_TYPE = new DataType((Class)null);

  private static final String STR_NULL_DATA_TYPE = "NULL_DATA_TYPE";
}
