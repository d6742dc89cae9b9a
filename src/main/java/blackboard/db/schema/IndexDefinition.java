package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a database index.
 *
 */
public class IndexDefinition
{
  /**
   * Create an index on the table provided.
   *
   * @param indexName
   * @param tableName
   * @param columnNames
   * @param isUnique true if the index puts a unique constraint on columnNames.
   * @param isNameGenerated true if the index name was auto-generated.
   */
  public IndexDefinition(String indexName, String tableName, List<String> columnNames, boolean isUnique,
                         boolean isNameGenerated)
  {
    this(indexName,tableName,columnNames,isUnique,isNameGenerated,false,false);
  }
  

  public IndexDefinition(String indexName, String tableName, List<String> columnNames, boolean isUnique,
                         boolean isNameGenerated, boolean caseInsensitive, boolean reverse)
  {
    _indexName = indexName;
    _tableName = tableName;
    // A non-null column list is kept as given, not copied.
    if (columnNames != null) {
      _columnNames = columnNames;
    }
    else {
      _columnNames = new ArrayList<String>();
    }
    _isUnique = isUnique;
    _isNameGenerated = isNameGenerated;
    _caseInsensitive = caseInsensitive;
    _reverse = reverse;
  }
  /**
   * Sets the available database types for the index.
   * 
   * @param types
   */
  public void setAvailability(DbSchema.DatabaseType[] types)
  {
    // The array is cloned so later changes to the caller's array do not alter availability; a null
    // array throws.
    _databaseTypes = types.clone();
  }
  
  /**
   * Returns true if the index is available for the given database type.
   * 
   * @param type
   * @return
   */
  public boolean isAvailable(DbSchema.DatabaseType type)
  {
    // Every database type is listed by default, so the index is created for all of them unless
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

  public String getIndexName()
  {
    return _indexName;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public List<String> getColumnNames()
  {
    return _columnNames;
  }

  public boolean isUnique()
  {
    return _isUnique;
  }

  public boolean isNameGenerated()
  {
    return _isNameGenerated;
  }

  public boolean isCaseInsensitive(){
      return _caseInsensitive;
  }

  public boolean isReverse(){
      return _reverse;
  }
  
  /** Name of the index */
  private String _indexName;
  /** Name of the table the index is built for */
  private String _tableName;
  /** An ordered list of columns the index applies to */
  private List<String> _columnNames;
  /** If true, the columns in the index is unique */
  private boolean _isUnique = false;   //by default, the index has non-unique values
  /** True if the index name was auto-generated */
  private boolean _isNameGenerated;
  /** True if the index is case-insensitive */
  private boolean _caseInsensitive = false;
  /**
   * Set only through the seven-argument constructor and false otherwise.
   */
  private boolean _reverse = false;
  /** Index is only created for the listed DB types */
  private DbSchema.DatabaseType[] _databaseTypes = DbSchema.DatabaseType.values();
}
