package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbLoader;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DbEnumeratedAttributeTypeMapping is a subclass of AbstractDbMapping
 * used to map an EnumeratedAttributeType onto the pk1 column that
 * references it in the database.
 */
public class DbEnumeratedAttributeTypeMapping extends AbstractDbMapping
{
  /**
   * Constructor for the DbEnumeratedAttributeTypeMapping class.
   * @param strName            The name of the attribute for which the mapping is needed
   * @param strPk1ColumnName   The string that holds the name of the pk1 column of the attribute for which the mapping is needed
   * @param eInsertUse         The DbMapping.Use that is used to show if the entry in DB is for INPUT OR OUTPUT
   * @param eUpdateUse         The DbMapping.Use to be used for the update of the entry
   */
  public DbEnumeratedAttributeTypeMapping(String strName, String strPk1ColumnName,
                                            DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse)
  {
    // The same column is read two ways: as an Id to load the type, and as an Integer to test for
    // presence.
    super(strName, eInsertUse, eUpdateUse, false);

    _idMapping = new DbIdMapping(strName, EnumeratedAttributeType.DATA_TYPE, strPk1ColumnName, eInsertUse, eUpdateUse, false);
    _integerMapping = new DbIntegerMapping(strName, strPk1ColumnName, eInsertUse, eUpdateUse, false);
  }

  /**
   * Returns the columns that this mapping requires to map onto the database.
   *
   * @return An array of column names, never null.
   */

  public String[] getColumns()
  {
    // Only the id mapping's column is reported, since both mappings share that one column.
    return _idMapping.getColumns();
  }

  /**
   * Returns the object's value from the specified container, if it was
   * retrieved from the database using the specified result set and table
   * alias.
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
    EnumeratedAttributeType type = null;
    Id typeId = (Id) _idMapping.unmarshall(container, rst, strTableAlias);

    // Both a missing id and the unset id count as no type, so no load is attempted.
    if (typeId != null && !typeId.equals(Id.UNSET_ID))
    {
      // Each row with a type id causes a load, so unmarshalling many rows does one lookup per row.
      type = EnumeratedAttributeTypeDbLoader.Default.getInstance().loadById(typeId);
    }

    return type;
  }

  /**
   * Helper method to determine whether the record is for enumerated attribute type or implementation.
   * Returns true if the record is for an enumerated attribute implementation.
   * Returns false if the record is for an enumerated attribute type.
   */
  public boolean isEnumeratedAttributeImpl(Container container, ResultSet rst, String strTableAlias) throws SQLException
  {
    Integer pk1Val = (Integer) _integerMapping.unmarshall(container, rst, strTableAlias);

    // A non-null pk1 marks an implementation record; a null column marks a type record.
    return null != pk1Val;
  }

  /**
   * Returns the object's value from the given CallableStatement starting
   * at the given position.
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
    EnumeratedAttributeType type = null;
    Id typeId = (Id) _idMapping.unmarshall(container, stmt, nStartPos);

    if (typeId != null && !typeId.equals(Id.UNSET_ID))
    {
      type = EnumeratedAttributeTypeDbLoader.Default.getInstance().loadById(typeId);
    }

    return type;
  }

  /**
   * Sets the values from the given object of this mapping into the given
   * prepared statement starting at the given position.
   * @param container The container containing the object.
   * @param stmt The prepared statement to receive values.
   * @param nStartPos The starting position for setting values in the prepared statement.
   * @param obj The object or null.
   * @throws SQLException if an error occurred setting the column values.
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
                            throws SQLException
  {
    EnumeratedAttributeType type = (EnumeratedAttributeType) obj;

    // A null type is written as a null id.
    return _idMapping.marshall(container, stmt, nStartPos, null == type ? null : type.getId());
  }

  /**
   * Registers the callable statement out parameters for this mapping.
   * @param stmt The callable statement.
   * @param nStartPos The starting position for registering.
   * @throws SQLException if an error occurred registering the out parameters.
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
                                                                     throws SQLException
  {
    _idMapping.registerOutParameter(stmt, nStartPos);
  }

  /**
   * The DbIdMapping for the DbEnumeratedAttributeTypeMapping class
   */
  private final DbIdMapping _idMapping;

  /**
   * The DbIntegerMapping used to determine whether the record is for
   * enumerated attribute type or implementation
   */
  private final DbIntegerMapping _integerMapping;
}
