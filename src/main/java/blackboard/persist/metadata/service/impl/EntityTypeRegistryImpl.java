package blackboard.persist.metadata.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Blackboard Persistence Entity Type registry.
 * 
 * Each registered type key maps to an entity record - which contains a class name
 * associated with the entity type, table information, as well as flags indicating
 * extensibility and displayability.
 * 
 * This class provides an implementation of the entity type registry.
 * 
 */
public class EntityTypeRegistryImpl implements EntityTypeRegistry, CorePlatformService, SingletonService
{
  /**
   * Name of the configuration parameter of this service.
   */
  public static final String CONFIG_PARAM = "blackboard.service.entitytyperegistry.param.config";
  /**
   * Prefix of the property keys describing entity types.
   */
  private static final String CONFIG_PREFIX = "blackboard.entity.";

  /**
   * Storage for the entries.
   */
  private final Map<String, ImmutableRecord> _registry = new HashMap<String, ImmutableRecord>();
  /**
   * Platform log facility; useful for debug at this level.
   */
  private LogService _log;
  
  /**
   * Gets the name of the registered type (class name of the type).
   * @param key The entity type key.
   * @return The data type name; a valid Java identifier.
   * @throws EntityTypeNotFoundException If the entity type is not registered.
   */
  @Override
  public String getClassName(String key)
  {
    ImmutableRecord record = _registry.get(key);
    if(null == record)
    {
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    }
    return record._className;
  }

  /**
   * Gets the data type of the registered type.
   * @param key The entity type key.
   * @return The DataType object.
   * @throws EntityTypeNotFoundException If the entity type is not registered.
   */
  @Override
  public DataType getDataType(String key)
  {
    // Throws EntityTypeNotFoundException for an unregistered key before any class lookup is
    // attempted.
    String className = getClassName(key);
    Class<?> typeClass = null;
    try
    {
      // A class that cannot be loaded is only logged at debug level; the DataType is then built
      // from a null class instead of failing.
      typeClass = Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      _log.logDebug(e.getMessage(), e);
    }
    return new DataType(typeClass);
  }

  @Override
  public String getKey(String className)
  {
    // Null is rejected up front so the loop below never compares against null.
    if(null == className)
    {
      throw new NullPointerException("className is null");
    }

    // Linear scan over all records; the first record whose class name matches wins, and with two
    // keys mapped to one class which key is returned depends on HashMap order.
    Collection<ImmutableRecord> entries = _registry.values();
    for(ImmutableRecord entry: entries)
    {
      if(entry._className.equals(className))
      {
        return entry._key;
      }
    }

    throw new EntityTypeNotFoundException("Entity type not found for class: " + className);
  }

  @Override
  public String getKey(Class<?> dataObjectClass)
  {
    if(null == dataObjectClass)
    {
      throw new NullPointerException("dataObjectClass is null");
    }
    return getKey(dataObjectClass.getName());
  }
  
  @Override
  public String getKey(DataType dataType)
  {
    if(null == dataType)
    {
      throw new NullPointerException("dataType is null");
    }
    return getKey(dataType.getName());
  }

  /**
   * Gets the entity records registered here.
   * @return Set view of the registered records.
   */
  @Override
  public Set<EntityRecord> getEntrySet()
  {
    // Each call returns a live view backed by the registry map, so later additions and removals
    // show through it.
    return new RegistryEntrySet();
  }

  @Override
  public boolean isExtensible(DataType dataType)
  {
    return isExtensible(getKey(dataType));
  }

  @Override
  public boolean isExtensible(String key)
  {
    // Resolves through getEntry, so an unknown key throws rather than returning false.
    return getEntry(key).isExtensible();
  }

  @Override
  public boolean isExtensible(Class<?> dataObjectClass)
  {
    return isExtensible(getKey(dataObjectClass));
  }

  @Override
  public boolean isDisplayable(DataType dataType)
  {
    return isDisplayable(getKey(dataType));
  }

  @Override
  public boolean isDisplayable(String key)
  {
    return getEntry(key).isDisplayable();
  }

  @Override
  public boolean isDisplayable(Class<?> dataObjectClass)
  {
    return isDisplayable(getKey(dataObjectClass));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTableName(String key)
  {
    ImmutableRecord record = _registry.get(key);
    if(null == record)
    {
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    }
    return record.getTableName();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getTableName(DataType dataType)
  {
    return getTableName(getKey(dataType));
  }

  @Override
  public String getExtensionTablePrefix(DataType dataType)
  {
    return getExtensionTablePrefix(getKey(dataType));
  }

  @Override
  public String getExtensionTablePrefix(String key)
  {
    ImmutableRecord record = _registry.get(key);
    if(null == record)
    {
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    }
    return record.getExtensionTablePrefix();
  }

  @Override
  public EntityRecord getEntry(String key)
  {
    EntityRecord record = _registry.get(key);
    if(null == record)
    {
      throw new EntityTypeNotFoundException("Entity type not found for key: " + key);
    }
    return record;
  }

  @Override
  public EntityRecord getEntry(DataType dataType)
  {
    // getKey already throws for an unregistered data type, so the null check below only matters if
    // the record vanishes between the two lookups.
    EntityRecord record = _registry.get(getKey(dataType));
    if(null == record)
    {
      throw new EntityTypeNotFoundException("Entity type not found for data type: " + dataType);
    }
    return record;
  }

  /**
   * Maps the set directly to the underlying entity map.
   * 
   */
  private class RegistryEntrySet extends AbstractSet<EntityRecord>
  {
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator iterator()
    {
      // The raw iterator is needed because the map holds ImmutableRecord while the set is typed as
      // EntityRecord.
      return _registry.values().iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size()
    {
      return _registry.size();
    }
  }

  /******************************************************************
   * Service lifecycle
   ******************************************************************/

  /**
   * {@inheritDoc}
   * 
   * Loads all the entity types registered in the blackboard.platform.entityTypes extension point.
   */
  @Override
  public void serviceInit(ConfigurationService config)
  {
    // The log must be set before any entity type is loaded, because getDataType uses it.
    _log = LogServiceFactory.getInstance();
    // Each extension contributes one Properties object; later ones overwrite entries with the same
    // key.
    Collection<Properties> propertyList = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.entityTypes");
    for(Properties p : propertyList)
    {
      loadEntityTypesFromProperties(p);
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void serviceShutdown()
  {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void serviceStartup()
  {
  }

  protected void loadEntityTypesFromProperties(File propertyFile) throws IOException
  {
    Properties props = new Properties();
    // The stream is not closed if load throws.
    FileInputStream fstream = new FileInputStream(propertyFile);
    props.load(fstream);
    fstream.close();
    loadEntityTypesFromProperties(props);
  }

  /**
   * Loads entity types and related information from a properties object.
   * @param props The properties to load.
   */
  protected void loadEntityTypesFromProperties(Properties props)
  {
    HashSet<String> entityKeys = new HashSet<String>();
    Enumeration<?> names = props.propertyNames();
    while(names.hasMoreElements())
    {
      // Only names under CONFIG_PREFIX are used; the key is the text between the prefix and the
      // last dot, e.g. "blackboard.entity.course.impl" gives "course".
      String name = (String)names.nextElement();
      if(name.startsWith(CONFIG_PREFIX))
      {
        name = name.substring(CONFIG_PREFIX.length());
        // A prefixed name with no further dot makes lastIndexOf return -1 and substring throw.
        name = name.substring(0, name.lastIndexOf('.'));
        entityKeys.add(name);
      }
    }

    // Keys are gathered into a set first so each entity is built once, however many properties it
    // has.
    for(String key: entityKeys)
    {
      String className = props.getProperty(CONFIG_PREFIX + key + ".impl");
      // Flags default to "false"; Boolean.valueOf treats any value other than a case-insensitive
      // "true" as false.
      String extensible = props.getProperty(CONFIG_PREFIX + key + ".extensible", "false");
      String displayable = props.getProperty(CONFIG_PREFIX + key + ".displayable", "false");
      String tableName = props.getProperty(CONFIG_PREFIX + key + ".table");
      // With no explicit extension table, the base table name is used as the prefix.
      String extensionTablePrefix = props.getProperty(CONFIG_PREFIX + key + ".extensiontable", tableName);
      // Default primary key comes from the table name, e.g. "course_main" gives "course_main_pk1";
      // a missing table gives "null_pk1".
      String extensionTablePK = props.getProperty(CONFIG_PREFIX + key + ".extensiontablepk", getDefaultExtensionPK(tableName)); 
      String mapFactoryBuilderClass = props.getProperty(CONFIG_PREFIX + key + ".mapFactoryBuilder");
      
      addEntry(key, className, tableName, extensionTablePrefix, extensionTablePK, 
          Boolean.valueOf(extensible).booleanValue(), Boolean.valueOf(displayable).booleanValue(), mapFactoryBuilderClass);
    }
  }
  
  //Produces the default primary key for the extension table
  private String getDefaultExtensionPK(String tableName)
  {
    return tableName + "_pk1";
  }

  //Adds an entry to the registry, replacing any entry with the same key.
  private void addEntry(String key, String className, String tableName, String extensionTablePrefix, 
      String extensionTablePK, boolean extensible, boolean displayable,
      String mapFactoryBuilderClass)
  {
    ImmutableRecord entry = new ImmutableRecord(key, className, tableName,
        extensionTablePrefix, extensionTablePK, extensible, displayable, mapFactoryBuilderClass);
    // put replaces any earlier record with the same key.
    _registry.put(key, entry);
  }

  /**
   * Adds an entity type to the registry under the given key, replacing any entry with the same key.
   * The table name is used as the extension table prefix and the default extension primary key is derived from it.
   * 
   * @param key Entity type key.
   * @param className Name of the type being added.
   * @param tableName Table name of the type.
   * @param extensible Flag indicating if the type is extensible.
   * @param displayable Flag indicating if the type is displayable.
   * @param mapFactoryBuilderClass Name of the map factory builder class.
   */
  public void addEntry(String key, String className, String tableName, boolean extensible, boolean displayable, String mapFactoryBuilderClass)
  {
    // The table name serves as both table and extension prefix, and the primary key takes the
    // derived default.
    addEntry(key, className, tableName, tableName, getDefaultExtensionPK(tableName), extensible, displayable, mapFactoryBuilderClass);
  }

  
  /**
   * Removes an entity from the repository.
   * 
   * @param key Entity type key to remove.
   */
  public void removeEntry(String key)
  {
    _registry.remove(key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Class<?> getServiceInterface()
  {
    return EntityTypeRegistry.class;
  }

  /**
   * Immutable record of a registered entity type.
   */
  static class ImmutableRecord implements EntityRecord
  {
    final String _key;
    final String _className;
    final boolean _extensible;
    final boolean _displayable;
    final String _tableName;
    final String _extensionTablePrefix;
    final String _extensionTablePK;
    final String _mapFactoryBuilderClass;

    public ImmutableRecord(String key, String className, String tableName, String extensionTablePrefix,
        String extensionTablePK, boolean extensible, boolean displayable, String mapFactoryBuilderClass)
    {
      _key = key;
      _className = className;
      _extensible = extensible;
      _displayable = displayable;
      _tableName = tableName;
      _extensionTablePrefix = extensionTablePrefix;
      _extensionTablePK = extensionTablePK;
      _mapFactoryBuilderClass = mapFactoryBuilderClass;
    }

    @Override
    public String getKey()
    {
      return _key;
    }

    @Override
    public String getClassName()
    {
      return _className;
    }

    @Override
    public boolean isExtensible()
    {
      return _extensible;
    }

    @Override
    public boolean isDisplayable()
    {
      return _displayable;
    }

    @Override
    public boolean equals(Object obj)
    {
      // Equality and hashing use the class name only, so records under different keys but with the
      // same class compare equal.
      if(null != obj && obj instanceof ImmutableRecord)
      {
        return _className.equals(((ImmutableRecord)obj)._className);
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return _className.hashCode();
    }

    @Override
    public String toString()
    {
      return _className;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTableName()
    {
      return _tableName;
    }

    @Override
    public String getExtensionTablePrefix()
    {
      return _extensionTablePrefix;
    }

    @Override
    public String getExtensionTablePK()
    {
      return _extensionTablePK;
    }

    @Override
    public String getMapFactoryBuilderClass()
    {
      return _mapFactoryBuilderClass;
    }
  }
}
