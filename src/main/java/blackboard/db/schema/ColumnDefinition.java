/*
 * Holds one table column's metadata: name, schema and implementation data types, nullability,
 * default value, identity flag, sequence, default constraint name, and an optional check value
 * constraint. Apart from the default constraint name, sequence and check constraint, the values
 * are fixed at construction.
 */
package blackboard.db.schema;

import blackboard.util.UuidFactory;

/**
 * Represents a database column definition.
 */
public class ColumnDefinition
{

  public ColumnDefinition(String tableName, String columnName, String dataType, String implDataType, boolean isNullable, 
      String defaultValue, boolean isIdentity, SequenceDefinition sequence)
  {
    _tableName = tableName;
    _columnName = columnName;
    _dataType = dataType;
    _implDataType = implDataType;
    _isNullable = isNullable;
    _defaultValue = defaultValue;
    _isIdentity = isIdentity;
    _sequence = sequence;
  }
  
  /**
   * Determines if a column_name from a table_name is an identity column.
   * 
   * @param columnName
   * @param tableName
   * @param isNullable
   * @return
   */
  public static boolean isIdentity(String columnName, String tableName, boolean isNullable)
  {
    // Both tests on the column and table names ignore case. For example, a non-nullable pk1 in
    // table users is an identity column, but one in table tmp_x is not. The tmp_ prefix test is
    // case-sensitive, so a table named TMP_x still counts. session_id in the sessions table counts
    // whether or not it is nullable.
    boolean isSessionId = columnName.equalsIgnoreCase(ID_COLUMN_NAME) && tableName.equalsIgnoreCase(SESSIONS_TABLE_NAME);
    boolean isPk1 = columnName.equalsIgnoreCase(PK_COLUMN_NAME) && !isNullable && !tableName.startsWith("tmp_");
    return isPk1 || isSessionId;
  }
  
  public String getTableName()
  {
    return _tableName;
  }

  public String getColumnName()
  {
    return _columnName;
  }

  public String getDataType()
  {
    return _dataType;
  }
  
  public String getImplDataType()
  {
    return _implDataType;
  }

  public boolean isNullable()
  {
    return _isNullable;
  }
  
  public String getDefaultValue()
  {
    // Only one outer pair of parentheses is removed, so ((0)) is returned as (0).
    if (_defaultValue == null)
    {
      return null;
    }
    else if (_defaultValue.startsWith("(") && _defaultValue.endsWith(")"))
    {
      // Removing surrounding parentheses.
      return _defaultValue.substring(1, _defaultValue.length() - 1);
    }
    else
    {
      return _defaultValue;
    }
  }
  
  public String getDefaultConstraintName()
  {
    return _defaultConstraintName;
  }
  
  public void setDefaultConstraintName(String defaultConstraintName)
  {
    _defaultConstraintName = defaultConstraintName;
  }
  
  public boolean isIdentity()
  {
    return _isIdentity;
  }
  
  /**
   * Each call returns a new random name and does not store it; callers must pass it to
   * setDefaultConstraintName to keep it.
   */
  public String generateDefaultConstraintName()
  {
    return DEF_CONSTRAINT_PREFIX + UuidFactory.createUuid();
  }
  
  public CheckValueConstraint getCheckValueConstraint()
  {
    return _checkValueConstraint;
  }
  
  public void setCheckValueConstraint(CheckValueConstraint valueConstraint)
  {
    _checkValueConstraint = valueConstraint;
  }
  
  public void setSequence(SequenceDefinition sequence)
  {
    _sequence = sequence;
  }
  
  public SequenceDefinition getSequence()
  {
    return _sequence;
  }
  
  private final String _tableName;
  private final String _columnName;
  private final String _dataType;
  private final String _implDataType;
  private boolean _isNullable = true;
  private final String _defaultValue;
  private String _defaultConstraintName;
  /**
   * The constructor always overwrites this initial value.
   */
  private boolean _isIdentity = false;
  private SequenceDefinition _sequence;
  private CheckValueConstraint _checkValueConstraint = null;  
  /** Uuid name type prefix for default constraints */
  private static final String DEF_CONSTRAINT_PREFIX = "def_";
  /** session table column name for application session id */
  private static final String ID_COLUMN_NAME = "session_id";
  /** session table name */
  private static final String SESSIONS_TABLE_NAME = "sessions";
  private static final String PK_COLUMN_NAME = "pk1";
}
