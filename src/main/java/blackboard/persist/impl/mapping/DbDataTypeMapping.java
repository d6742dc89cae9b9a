package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An object mapping for DataType objects, converting from DataType to String when marshalling; 
 * from String to DataType when unmarshalling.
 *
 */
public class DbDataTypeMapping extends DbStringMapping
{

  /**
   * Constructor for DbDataTypeMapping.
   * @param strName
   * @param strColumnName
   * @param eInsertUse
   * @param eUpdateUse
   * @param bPrimaryKey
   */
  public DbDataTypeMapping(final String strName,
                         final String strColumnName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * Constructor for DbDataTypeMapping.
   * @param strName
   * @param strColumnName
   * @param eInsertUse
   * @param eUpdateUse
   * @param bPrimaryKey
   * @param bIsMultiByte
   */
  public DbDataTypeMapping(final String strName,
                           final String strColumnName,
                           final DbMapping.Use eInsertUse,
                           final DbMapping.Use eUpdateUse,
                           final boolean bPrimaryKey,
                           final boolean bIsMultiByte)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
  }

  /**
   * @see blackboard.persist.impl.mapping.DbStringMapping#marshall(Container, PreparedStatement, int, Object)
   */
  @Override
  public int marshall(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
    throws SQLException
  {
    Object value = obj;
    
    // A DataType is stored as its registry key when it has one. Otherwise its name is stored,
    // which getDataType later reads back as a class name.
    if (obj != null)
    {
      DataType type = (DataType)obj;
      try
      {
        value = EntityTypeRegistryFactory.getInstance().getKey(type);
      }
      catch(EntityTypeNotFoundException err)
      {
         value = type.getName();
      }
    }
    
    // A null obj is passed through, so the column is set to null.
    return super.marshall(container, stmt, nStartPos, value);
  }
  
  /**
   * @see blackboard.persist.impl.mapping.DbStringMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt,
      int nStartPos) throws SQLException, PersistenceException
  {
    // The inherited string unmarshall is called first and its result is converted to a DataType.
    String value = (String)super.unmarshall(container, stmt, nStartPos);
    return getDataType(value);
  }

  /**
   * @see blackboard.persist.impl.mapping.DbStringMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  @Override
  public Object unmarshall(Container container, ResultSet rst,
      String strTableAlias) throws SQLException, PersistenceException
  {
    String value = (String)super.unmarshall(container, rst, strTableAlias);
    return getDataType(value);
  }
  
  /**
   * Takes the provided value and turns it into a DataType object.
   * 
   * @param value The key used to get the data type object or the legacy datatype, like BbObjectDataType, what would be used to construct the Type
   * @return The DataType, or null if the value is null
   * @throws PersistenceException
   */
  private DataType getDataType(String value) throws PersistenceException
  {
    // SQL NULL becomes a null DataType without a registry lookup.
    if (value == null)
    {
      return null;
    }
    
    DataType dt = null;
    
    try
    {
      // This is the most likely scenario, value exists, and is a key in the EntityTypeRegistry
      dt = EntityTypeRegistryFactory.getInstance().getDataType(value);
    }
    catch(EntityTypeNotFoundException err)
    {
      // else the value is the name of a legacy type: BbObjectDataType, TypeObjectDataType, PortalRoleObjectDataType ...
      // so instantiate the object
      try
      {
        // A value that is neither a registry key nor a loadable class name fails with a
        // PersistenceException.
        dt = new DataType(Class.forName(value));
      }
      catch (ClassNotFoundException err2)
      {
        throw new PersistenceException(err2);
      }
    }
    
    return dt;
  }  
  
}
