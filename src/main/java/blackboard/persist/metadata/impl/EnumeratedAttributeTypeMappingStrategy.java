/*
 * Describes how EnumeratedAttributeType objects are stored in the enum_attribute_type table: the
 * id goes to pk1, and name, implementation class, value type and related entity data type each go
 * to their own column. The map is built once in the static initializer and shared through getMap.
 * The entity data type is written as a registry key string and turned back into a DataType on read
 * by the nested mapping class.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbOneColumnMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to build the DbObjectMap object to describe the mapping of the
 * EnumeratedAttributeType class.
 * 
 */
public class EnumeratedAttributeTypeMappingStrategy implements MappingStrategy<DbObjectMap>
{
  /**
   * Built during class initialization from a reflection map of EnumeratedAttributeType, so every
   * getMap call returns this same instance.
   */
  private static DbObjectMap MAP = buildMap();

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  @Override
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Only the id differs in its insert and update use; every other column is an input for both
    // inserts and updates.
    map.addMapping(new DbIdMapping("id", EnumeratedAttributeType.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("implementationClass", "impl_class", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // The full array of ValueType constants is handed over so the mapping can turn the stored
    // column back into a constant.
    map.addMapping(new DbJavaEnumMapping("valueType", "value_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, PropertyAttributeDefinition.ValueType.values()));
    // Uses the custom mapping below, so the column holds a registry key rather than the DataType
    // object.
    map.addMapping(new DbEntityTypeMapping("entityDataType", "entity_datatype", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    return map;
  }

  private static final DbObjectMap buildMap()
  {
    return MappingBuilder.buildMapping(new ReflectionObjectMap(EnumeratedAttributeType.class,
        "enum_attribute_type"), new EnumeratedAttributeTypeMappingStrategy());
  }

  public static final DbObjectMap getMap()
  {
    return MAP;
  }

  /**
   * Maps the data type of the related entity to a String key column.
   * 
   */
  private static final class DbEntityTypeMapping extends DbOneColumnMapping
  {
    /**
     * Does the actual column reads and writes; the outer class only converts between the key
     * string and a DataType.
     */
    private final DbStringMapping _stringMapping;
    private final EntityTypeRegistry _etr;

    /**
     * Constructs an instance of this class.
     * 
     * @param strName
     * @param strColumnName
     * @param eInsertUse
     * @param eUpdateUse
     * @param bPrimaryKey
     */
    public DbEntityTypeMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
    {
      super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
      _stringMapping = new DbStringMapping(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
      // Registry instance fetched once, when the mapping is constructed, and reused for every read
      // and write.
      _etr = EntityTypeRegistryFactory.getInstance();
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
     */
    @Override
    public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException,
        PersistenceException
    {
      // A null column short-circuits to null without consulting the registry; otherwise the key
      // written earlier by getKey is looked up to get the DataType.
      String dataTypeKey = (String)_stringMapping.unmarshall(container, rst, strTableAlias);
      return dataTypeKey == null ? null : _etr.getDataType(dataTypeKey);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
     */
    @Override
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException,
        PersistenceException
    {
      // Same conversion as the ResultSet read, applied to an output position of a callable
      // statement.
      String dataTypeKey = (String)_stringMapping.unmarshall(container, stmt, nStartPos);
      return dataTypeKey == null ? null : _etr.getDataType(dataTypeKey);
    }
 
    /* (non-Javadoc)
     * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, java.sql.PreparedStatement, int, java.lang.Object)
     */
    @Override
    public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
    {
      // A null DataType is written as a null key, matching the null check on read.
      DataType dataType = (DataType)obj;
      String dataTypeKey;
      if (dataType == null)
      {
        dataTypeKey = null;
      }
      else
      {
        dataTypeKey = _etr.getKey(dataType);
      }
      // Returns what the string mapping reports, keeping the caller's parameter position in step
      // with the columns written.
      return _stringMapping.marshall(container, stmt, nStartPos, dataTypeKey);
    }
 
    /* (non-Javadoc)
     * @see blackboard.persist.impl.mapping.DbOneColumnMapping#registerOutParameter(java.sql.CallableStatement, int)
     */
    @Override
    public void registerOutParameter(CallableStatement stmt, int nStartPos)
    {
      throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
    }
  };
}
