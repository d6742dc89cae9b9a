package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles common constraint metadata like column names and constraint name.
 *
 */
public abstract class Constraint
{
  /**
   * Constraints on TableDefinition objects.
   * 
   * @param constraintName unique
   * @param tableName references table
   * @param columnNames constrained column names
   */
  public Constraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated) {
    // A non-null column list is kept as given, not copied, so later changes to it by the caller
    // show up here.
    _constraintName   = constraintName;
    _tableName        = tableName;
    _isNameGenerated  = isNameGenerated;
    
    if (columnNames != null) {
      _columnNames      = columnNames;
    }
    else {
      _columnNames = new ArrayList<String>();
    }
  }
  
  /**
   * Returns true if the constraint is available for the given database type.
   * 
   * @param type
   * @return
   */
  public boolean isAvailable(DbSchema.DatabaseType type)
  {
    // By default every database type is listed, so the constraint is available everywhere until
    // setAvailability narrows it.
    for (DbSchema.DatabaseType t : _databaseTypes)
    {
      if (t == type)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Sets the available database types for the constraint.
   * 
   * @param types
   */
  public void setAvailability(DbSchema.DatabaseType[] types)
  {
    // The array is cloned so later changes to the caller's array do not alter availability; a null
    // array throws.
    _databaseTypes = types.clone();
  }

  public String getConstraintName()
  {
    return _constraintName;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public List<String> getColumnNames()
  {
    return _columnNames;
  }

  public boolean isNameGenerated()
  {
    return _isNameGenerated;
  }
  
  /**
   * Attaches the constraint to the provided TableDefinition.
   * 
   * @param tableDef
   */
  public void attachToTableDefinition(TableDefinition tableDef)
  {
    // Table names are compared ignoring case.
    if (!tableDef.getTableName().equalsIgnoreCase(_tableName)){
      throw new RuntimeException("This constraint does not match the table of provided TableDefinition.");
    }
    //Ensure all columns of the constraint exist in the TableDefinition.
    for (int i = 0; i < _columnNames.size(); i++) {
      String columnName = _columnNames.get(i);
      // Every column is checked before anything is attached, so a failed check leaves the table
      // definition unchanged.
      if (null == tableDef.getColumnDefinition(columnName)) {
        System.out.println(i + " " + tableDef.getTableName() + " " + columnName);
        throw new RuntimeException("A column in this constraint does not match the columns in the provided TableDefinition.");
      }
    }
    
    doAttachToTableDefinition(tableDef);
  }
  
  /**
   * Internal function to attach to TableDefinition, bypassing various checks.
   * 
   * @param tableDef
   */
  protected abstract void doAttachToTableDefinition(TableDefinition tableDef);
  
  /** Constraint name */
  protected String _constraintName;
  /** Name of the table the constraint is built for */
  protected String _tableName;
  /** An ordered list of columns the constraint applies to */
  protected List<String> _columnNames;
  /** True if the constraint name was auto-generated */
  protected boolean _isNameGenerated;
  /** Constraint is only created for the listed DB types */
  protected DbSchema.DatabaseType[] _databaseTypes = DbSchema.DatabaseType.values();;
}
