package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbEnumeratedAttributeValueMapping is a subclass of AbstractDbMapping
 * used to map an enumerated attribute value onto the id of its
 * CustomEnumeratedValue in the database.
 */
public class DbEnumeratedAttributeValueMapping extends AbstractDbMapping
{
  /**
   * Constructor for the DbEnumeratedAttributeValueMapping class.
   *
   * @param definition   The EnumeratedAttributeDefinition for the entity
   *                     for which the mapping is needed
   * @param eInsertUse   The DbMapping.Use that is used to set if the entry in
   *                     the db is for INPUT OR OUTPUT
   * @param eUpdateUse   The DbMapping.Use to be used for the update entry
   */
  public DbEnumeratedAttributeValueMapping(EnumeratedAttributeDefinition definition,
                                           DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse)
  {
    this(definition.getName(), definition.getColumnName(), definition, eInsertUse, eUpdateUse);
  }

  /**
   * Constructor for the DbEnumeratedAttributeValueMapping class.
   *
   * @param strName           The name of the attribute for which the mapping is needed
   * @param strColumnName     The string that holds the the name of the column of the attribute for
   *                          which the mapping is needed
   * @param definition        The EnumeratedAttributeDefinition for the entity
   *                          for which the mapping is needed
   * @param eInsertUse        The DbMapping.Use that is used to set if the entry in
   *                          the db is for INPUT OR OUTPUT
   * @param eUpdateUse        The DbMapping.Use to be used for the update entry
   */
  public DbEnumeratedAttributeValueMapping(String strName, String strColumnName,
                                           EnumeratedAttributeDefinition definition, DbMapping.Use eInsertUse,
                                           DbMapping.Use eUpdateUse)
  {
    super(strName, eInsertUse, eUpdateUse, false);

    _idMapping = new DbIdMapping(strName, CustomEnumeratedValue.DATA_TYPE, strColumnName, eInsertUse, eUpdateUse, false);
    // The cast requires the definition to be an EnumeratedAttributeDefinitionImpl; any other
    // implementation fails here with ClassCastException.
    _definition = (EnumeratedAttributeDefinitionImpl)definition;
  }

  /**
   * Gets the EnumeratedAttributeDefinition for this mapping.
   *
   * @return The EnumeratedAttributeDefinition or null.
   */
  public EnumeratedAttributeDefinition getDefinition()
  {
    return _definition;
  }

  /**
   * Returns the columns that this mapping requires to map onto the database.
   *
   * @return An array of column names, never null.
   */
  public String[] getColumns()
  {
    return _idMapping.getColumns();
  }

  /**
   * Returns the object's value from the specified container, if it was
   * retrieved from the database using the specified result set and table
   * alias.
   *
   * @param container The container to search for the object.
   * @param rst The result set the data was retrieved from.
   * @param strTableAlias The table alias used when retrieving the data.
   * @return The object or null.
   * @throws SQLException if an error occurred during the unmarshalling process.
   * @throws PersistenceException if an error occurs while unmarshalling a
   * column value or getting the value from the database.
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
                          throws SQLException, PersistenceException
  {
    Object value = null;
    Id enumId = (Id)_idMapping.unmarshall(container, rst, strTableAlias);

    // A null column gives a null value without consulting the definition.
    if (null != enumId)
    {
      // Returns the plain enum value, not the CustomEnumeratedValue wrapper.
      value = _definition.fromEnumId(enumId).getEnumValue();
    }

    return value;
  }

  /**
   * Returns the object's value from the given CallableStatement starting
   * at the given position.
   *
   * @param container The container containing the object.
   * @param stmt The callable statement the data was retrieved from.
   * @param nStartPos The starting position for retrieving values from the callable statement.
   * @return The object or null.
   * @throws SQLException if an error occurred during the unmarshalling process.
   * @throws PersistenceException if an error occurs while unmarshalling a
   * column value or getting the value from the database.
   */
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
                                throws SQLException, PersistenceException
  {
    // Like the result-set version, a null id gives a null value and the plain enum value
    // is returned rather than its wrapper.
    Object value = null;
    Id enumId = (Id)_idMapping.unmarshall(container, stmt, nStartPos);

    if (null != enumId)
    {
      value = _definition.fromEnumId(enumId).getEnumValue();
    }

    return value;
  }

  /**
   * Sets the values from the given object of this mapping into the given
   * prepared statement starting at the given position.
   *
   * @param container The container containing the object.
   * @param stmt The prepared statement to receive values.
   * @param nStartPos The starting position for setting values in the prepared statement.
   * @param obj The object or null.
   * @throws SQLException if an error occurred setting the column values.
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
                            throws SQLException
  {
    // An object the definition does not recognise gives null, which is written as a null id.
    CustomEnumeratedValue value = (CustomEnumeratedValue)_definition.fromEnumValue(obj);

    return _idMapping.marshall(container, stmt, nStartPos, null == value ? null : value.getId());
  }

  /**
   * Registers the callable statement out parameters for this mapping.
   *
   * @param stmt The callable statement.
   * @param nStartPos The starting position for registering.
   * @throws SQLException if an error occurred registering the out parameters.
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
                                                                     throws SQLException
  {
    _idMapping.registerOutParameter(stmt, nStartPos);
  }

  private final DbIdMapping _idMapping;
  private final EnumeratedAttributeDefinitionImpl _definition;
}
