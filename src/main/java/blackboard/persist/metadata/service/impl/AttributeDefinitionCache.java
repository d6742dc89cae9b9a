/*
 * Caches attribute definitions in one named cache, which a lazily created singleton registers on
 * first use. Entries use three kinds of key: one definition per id, a name-to-definition map per
 * data type that grows one definition at a time, and a separate name-keyed map holding a data
 * type's full loaded list. Loaders read from these keys and fill them after a database miss.
 * Refresh tokens map to flushes: the bare token clears the whole cache, and a token with a data
 * type suffix removes only that type's two map entries.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheProperties;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Element;

/**
 * AttributeDefinitionCache class
 *
 */
public final class AttributeDefinitionCache
{

  /**
   * CACHE_NAME
   */
  public static final String CACHE_NAME = "attributeCache";

  /**
   * ATTRIBUTE_DEFINITION
   */
  static final String ATTRIBUTE_DEFINITION = "attributedefinition";

  /**
   * ID_PREFIX
   */
  static final String ID_PREFIX = ATTRIBUTE_DEFINITION + ":id:";

  /**
   * DATATYPE_PREFIX
   */
  static final String DATATYPE_PREFIX = ATTRIBUTE_DEFINITION + ":datatype:";

  /**
   * DATATYPE_ALL_PREFIX
   */
  static final String DATATYPE_ALL_PREFIX = DATATYPE_PREFIX + "all:";

  /**
   * See synchronized getInstance
   */
  private static AttributeDefinitionCache _definitionCache = null;

  /**
   * Constructor
   */
  private AttributeDefinitionCache()
  {
    CacheEh cache = CacheEh.getInstance();
    try
    {
      // Cache properties are looked up under the same name the cache is registered with.
      CacheProperties cp = new CacheProperties(CACHE_NAME);
      cache.addCache(CACHE_NAME, cp.getCacheProperties());
    }
    catch (Exception e)
    {
      // A failure here is only logged, so the singleton is still created and later reads and
      // writes go to the cache whether or not it was registered.
      LogServiceFactory.getInstance().logError("Problem instantiating Attribute Definition Cache", e);
    }
  }

  /**
   * Get method for retrieving the singleton instance of this class.
   *
   * @return
   */
  public static synchronized AttributeDefinitionCache getInstance()
  {
    // The class lock makes concurrent first callers share one instance, so the cache is registered
    // only once.
    if (_definitionCache == null)
    {
      _definitionCache = new AttributeDefinitionCache();
    }
    return _definitionCache;
  }

  /**
   * Static getter for cache name.  Loaders will add this to their getCacheListener method.
   * @return
   */
  public static final String getCacheListenerName()
  {
    // The listener name is this class's fully qualified name.
    return AttributeDefinitionCache.class.getName();
  }

  /**
   * Static getter for cache token.  Loaders will create tokens as they need
   * to refresh the cache from the cache bus
   * @param dataType
   * @return
   */
  public static final String generateCacheToken(String dataType)
  {
    // With null the token is "attributedefinition", which refreshDefinitionsByToken treats as
    // flush-all; "Course" gives "attributedefinition:Course", which flushes only that type's
    // entries.
    return ATTRIBUTE_DEFINITION + (null == dataType ? "" :  ":" + dataType);
  }

  /**
   * getDefinitionById()
   * @param id
   * @return
   * @throws Exception
   */
  public PropertyAttributeDefinition getDefinitionById(Id id) throws Exception
  {
    Element el = null;
    try
    {
      // A miss returns null instead of throwing, and callers treat null as a cue to go to the
      // database.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, ID_PREFIX + id.toExternalString());
    }
    catch (Exception e)
    {
      // The exception is rethrown unchanged, and the loader wraps it in a PersistenceException.
      throw e;
    }
    if (el != null)
    {
      return (PropertyAttributeDefinition) el.getObjectValue();
    }
    return null;
  }

  /**
   * getDefinitionByNameDataType
   * @param name
   * @param dataType
   * @return
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public PropertyAttributeDefinition getDefinitionByNameDataType(String name, DataType dataType) throws Exception
  {
    Element el = null;
    try
    {
      // This reads the per-type map built by putAttributeDefinitionInCache, not the full list
      // stored by putDefinitionsInCache, so a type that was only loaded as a list still misses
      // here.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, DATATYPE_PREFIX + dataType.getName());
    }
    catch (Exception e)
    {
      throw e;
    }
    if (el != null)
    {
      // this is how we return PropertyAttributeDefinitions grouped under a datatype.
      Map<String,PropertyAttributeDefinition> map = (Map<String,PropertyAttributeDefinition>) el.getObjectValue();
      // Returns null when the type's map exists but has no definition under this name.
      return map.get(name);
    }
    return null;
  }

  /**
   * getDefinitionsByDataType
   * @param dataType
   * @return
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  public List<PropertyAttributeDefinition> getDefinitionsByDataType(String dataType) throws Exception
  {
    Element el = null;
    try
    {
      // The key uses the string exactly as given, so callers must pass DataType.getName() to match
      // the key written by putDefinitionsInCache.
      el = CacheEh.getInstance().getCacheEntry(CACHE_NAME, DATATYPE_ALL_PREFIX + dataType);
    }
    catch (Exception e)
    {
      throw e;
    }
    if (el != null)
    {
      // Each call builds a new list. A cached empty map gives an empty list rather than null, so a
      // type with no definitions still counts as a hit.
      return mapToList ( (Map<String,PropertyAttributeDefinition>) el.getObjectValue());
    }
    return null;
  }

  /**
   * putAttributeDefinitionInCache
   * @param definition
   */
  @SuppressWarnings("unchecked")
  public void putAttributeDefinitionInCache(PropertyAttributeDefinition definition)
  {
    CacheEh cache = CacheEh.getInstance();
    String cacheDataTypeKey = DATATYPE_PREFIX + definition.getEntityDataType().getName();

    try
    {
      // cache by id
      cache.putEntryInCache(CACHE_NAME, ID_PREFIX + ((BasePropertyDefinition)definition).getId().getExternalString(), definition);

      // cache in entity type set
      Element dataTypeSetElement = null;

      Map<String,PropertyAttributeDefinition> dataTypeMap = null;

      // This is a read-modify-write: the type's existing map is fetched, the definition is added,
      // and the map is written back. A later definition with the same name replaces the earlier
      // one.
      dataTypeSetElement = cache.getCacheEntry(CACHE_NAME, cacheDataTypeKey);
      if (dataTypeSetElement != null)
      {
        dataTypeMap = (Map<String,PropertyAttributeDefinition>) dataTypeSetElement.getObjectValue();
      }
      else
      {
        dataTypeMap = new HashMap<String,PropertyAttributeDefinition>();
      }
      dataTypeMap.put(definition.getName(),definition);
      cache.putEntryInCache(CACHE_NAME, cacheDataTypeKey, dataTypeMap);
    }
    catch (Exception e)
    {
      // Errors are logged and not rethrown, so a caller that just loaded a definition still gets
      // it back even when caching fails.
      LogServiceFactory.getInstance().logError("Error putting attribute definition in cache", e);
    }
  }

  /**
   * putDefinitionsInCache
   * @param definitions
   * @param dataType
   * @throws Exception
   */
  public void putDefinitionsInCache(List<PropertyAttributeDefinition> definitions, DataType dataType) throws Exception
  {
    // If two definitions share a name, the one later in the list wins.
    Map<String,PropertyAttributeDefinition> map = listToMap(definitions);
    CacheEh.getInstance().putEntryInCache(CACHE_NAME, DATATYPE_ALL_PREFIX + dataType.getName(),map);
  }


  /**
   * flush
   * @param dataType
   * @throws Exception
   */
  public void flushAttributeDefinitionsByDataType(String dataType) throws Exception
  {
    // The per-type name map and the full-list map are both removed; id-keyed entries stay until
    // flushAllAttributeDefinitions runs.
    CacheEh.getInstance().flushEntry(CACHE_NAME,  DATATYPE_PREFIX + dataType);
    CacheEh.getInstance().flushEntry(CACHE_NAME,  DATATYPE_ALL_PREFIX + dataType);
  }

  /**
   * flushAllAttributeDefinitions
   * @throws Exception
   */
  public void flushAllAttributeDefinitions() throws Exception
  {
    CacheEh.getInstance().flushAll(CACHE_NAME);
  }

  /**
   * getToken()
   * @param dataType
   * @return
   */
  public String getToken(String dataType)
  {
    // Uses the same format as generateCacheToken, so either one produces tokens this class can
    // refresh.
    return ATTRIBUTE_DEFINITION + (null == dataType ? "" : ":" + dataType);
  }

  /**
   * refresh
   * @param token
   * @throws PersistenceException
   */
  public void refreshDefinitionsByToken(String token) throws PersistenceException
  {
    try
    {
      // The exact token flushes everything. For "attributedefinition:Course", the prefix is 19
      // characters plus the colon, so substring(20) yields "Course".
      if (token.equals(ATTRIBUTE_DEFINITION))
      {
        this.flushAllAttributeDefinitions();
      }
      else if (token.startsWith(ATTRIBUTE_DEFINITION + ":"))
      {
        String className = token.substring(ATTRIBUTE_DEFINITION.length()+1);
        this.flushAttributeDefinitionsByDataType(className);
      }
      else
        throw new PersistenceException("Refresh called for unhandled token type: " + token);
    }
    catch (Exception e)
    {
      // Every failure is rewrapped, including the unhandled-token exception just above, so that
      // message ends up nested as the cause.
      throw new PersistenceException("Error refreshing definitions by token: " + token, e);
    }
  }

  /**
   * converts list to map
   * @param defList
   * @return
   */
  @SuppressWarnings("unchecked")
  private Map<String,PropertyAttributeDefinition> listToMap(List<PropertyAttributeDefinition> defList)
  {
    // The map is presized to the list length, since it gets at most one entry per definition.
    Map<String,PropertyAttributeDefinition> defMap = new HashMap<String,PropertyAttributeDefinition>(defList.size());
    for(PropertyAttributeDefinition def : defList)
    {
      defMap.put(def.getName(), def);
    }
    return defMap;
  }

  /**
   * converts map to list
   * @param map
   * @return
   */
  private List<PropertyAttributeDefinition> mapToList(Map<String,PropertyAttributeDefinition> map)
  {
    // The list order follows the HashMap's iteration, not the order of the list that was stored.
    List<PropertyAttributeDefinition> attrDefList = new ArrayList<PropertyAttributeDefinition>(map.size());
    for(Map.Entry<String,PropertyAttributeDefinition> entry : map.entrySet())
    {
      attrDefList.add( entry.getValue() );
    }
    return attrDefList;
  }
}
