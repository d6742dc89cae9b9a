/*
 * Loads attribute definitions by id, by entity data type, or by attribute name within a data type,
 * each time trying AttributeDefinitionCache before the database. On a cache miss it runs a query
 * against the definition table mapping and writes the result back into the cache. Single lookups
 * and list lookups use separate cache keys, so one path does not fill the other. The one-argument
 * overloads pass a null connection to the versions that take a connection, and refreshCache clears
 * the whole cache.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.persist.CachingLoader;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionDbBbObjectMap;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.Connection;
import java.util.List;

public class AttributeDefinitionDbLoaderImpl extends NewBaseDbLoader<PropertyAttributeDefinition>
  implements AttributeDefinitionDbLoader, CachingLoader
{

  /**
   * loadById
   * @param id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public PropertyAttributeDefinition loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Passes a null connection to the two-argument overload.
    return loadById(id, null);
  }

  /**
   * loadById
   * @param id
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public PropertyAttributeDefinition loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    PropertyAttributeDefinition definition = null;
    try
    {
      // A cache hit skips the database entirely.
      definition = AttributeDefinitionCache.getInstance().getDefinitionById(id);
    }
    catch (Exception e)
    {
      // Cache read errors are wrapped so callers only deal with PersistenceException.
      throw new PersistenceException("Error retrieving definition from cache with key " + id.toExternalString(), e);
    }
    if (null == definition)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);
      query.addWhere("id", id);
      // On a miss, the loader queries by id.
      definition = super.loadObject(query, con);
      // This stores the definition under its id and in its type's name map, so a later
      // loadByAttributeNameDataType for the same name also hits the cache.
      AttributeDefinitionCache.getInstance().putAttributeDefinitionInCache(definition);
    }
    return definition;
  }

  /**
   * loadByDataType
   * @param entityDataType
   * @return
   * @throws PersistenceException
   */
  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType) throws PersistenceException
  {
    return loadByDataType(entityDataType, null);
  }

  /**
   * loadByDataType
   * @param entityDataType
   * @param con
   * @return
   * @throws PersistenceException
   */
  public List<PropertyAttributeDefinition> loadByDataType(DataType entityDataType, Connection con) throws PersistenceException
  {
    List<PropertyAttributeDefinition> definitions = null;
    try
    {
      // This reads the full-list key, which only this method fills.
      definitions = AttributeDefinitionCache.getInstance().getDefinitionsByDataType(entityDataType.getName());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving definitions from cache with key " + entityDataType, e);
    }
    if (definitions == null)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);
      // The database filter uses the registry key for the type, while the cache key uses the
      // type's name.
      String dataTypeKey = EntityTypeRegistryFactory.getInstance().getKey(entityDataType);

      query.addWhere("entityDataTypeKey", dataTypeKey);
      // Label order holds only for lists loaded from the database; a cache hit returns the order
      // of the cached map.
      query.addOrderBy("label");

      definitions = super.loadList(query, con);

      try
      {
        // Even an empty list is cached, so the next call is a cache hit. If caching fails, a list
        // that was loaded successfully still ends in an exception.
        AttributeDefinitionCache.getInstance().putDefinitionsInCache(definitions, entityDataType);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Unable to put definition list into cache.", e);
      }
    }
    return definitions;
  }

  /**
   * loadByAttributeNameDataType
   * @param attributeName
   * @param entityDataType
   * @return
   * @throws PersistenceException
   */
  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityDataType)
  throws PersistenceException
  {
    return loadByAttributeNameDataType(attributeName, entityDataType, null);
  }

  /**
   * loadByAttributeNameDataType
   * @param attributeName
   * @param entityDataType
   * @param con
   * @return
   * @throws PersistenceException
   */
  public PropertyAttributeDefinition loadByAttributeNameDataType(String attributeName, DataType entityDataType, Connection con)
  throws PersistenceException
  {
    PropertyAttributeDefinition definition = null;
    try
    {
      // This checks only the per-type name map, which single loads fill; loadByDataType does not
      // fill it, so the first lookup of each name still queries the database.
      definition = AttributeDefinitionCache.getInstance().
          getDefinitionByNameDataType(attributeName, entityDataType);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving definition from cache with key name " +
          attributeName + " and type " + entityDataType, e);
    }
    if (null == definition)
    {
      SimpleSelectQuery query = new SimpleSelectQuery(AttributeDefinitionDbBbObjectMap.MAP);

      String dataTypeKey = EntityTypeRegistryFactory.getInstance().getKey(entityDataType);
      query.addWhere("entityDataTypeKey", dataTypeKey);
      // The query matches the type key and the attribute name together.
      query.addWhere("name", attributeName);

      definition = super.loadObject(query, con);

      // Caching errors are logged inside the cache class and not thrown here.
      AttributeDefinitionCache.getInstance().putAttributeDefinitionInCache(definition);
    }
    return definition;
  }

  /**
   * refresh the cache
   */
  public void refreshCache()
  {
    try
    {
      // Everything in the attribute cache is cleared, including id-keyed entries.
      AttributeDefinitionCache.getInstance().flushAllAttributeDefinitions();
    }
    catch (Exception e)
    {
      // A failed flush is printed to standard output and not propagated.
      System.out.println("Flush all failed");
    }
  }

  /**
   * get name of physical cache file
   */
  public String getCacheFileName()
  {
    // A fixed file name is returned for the physical cache file.
    return "attribute_definition.db";
  }
}
