package blackboard.db.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table definition object that is parsed from the definition XML.
 *
 */
public class TableDefinition
{
  private String _tableName = null;
  private List<ColumnDefinition> _columnDefinitions = new ArrayList<ColumnDefinition>();
  private List <ForeignKeyConstraint> _foreignKeyConstraints = new ArrayList<ForeignKeyConstraint>();
  private List <UniqueConstraint> _uniqueConstraints = new ArrayList<UniqueConstraint>();
  private List <IndexDefinition> _indexDefinitions = new ArrayList<IndexDefinition>();
  private PrimaryKeyConstraint _primaryKeyConstraint = null;
  private Map<String, ColumnDefinition> _columnDefinitionByName = new HashMap<String, ColumnDefinition>();

  /**
   * The constructor.
   *
   * @param tableName
   */
  public TableDefinition(String tableName) {
    _tableName = tableName;
  } // END of TableDefinition(String tableName)


  /**
   * Return the table name.
   *
   * @return
   */
  public String getTableName()
  {
    return _tableName;
  } // END of getTableName()




  /**
   * Return the list of column definitions.
   *
   * @return
   */
  public List<ColumnDefinition> getColumnDefinitions() {
    return _columnDefinitions;
  } // END of getColumnDefinitions()




  /**
   * Returns the foreign Key constraints.
   *
   * @return
   */
  public List<ForeignKeyConstraint> getForeignKeyConstraints()
  {
    return _foreignKeyConstraints;
  } // END of getForeignKeyConstraints()



  /**
   * Returns the index definitions.
   *
   * @return
   */
  public List<IndexDefinition> getIndexDefinitions()
  {
    return _indexDefinitions;
  } // END of getIndexDefinitions()




  /**
   * Return primary key constraint.
   *
   * @return
   */
  public PrimaryKeyConstraint getPrimaryKeyConstraint()
  {
    return _primaryKeyConstraint;
  } // END of getPrimaryKeyConstraint()





  /**
   * Return the unique key constraints.
   *
   * @return
   */
  public List<UniqueConstraint> getUniqueConstraints()
  {
    return _uniqueConstraints;
  } // END of getUniqueConstraints()



  /**
   * Set the primary key constraint.
   *
   * @param pkConstraint
   */
  public void setPrimaryKeyConstraint(PrimaryKeyConstraint pkConstraint) {
    _primaryKeyConstraint = pkConstraint;
  } // END of setPrimaryKeyConstraint(PrimaryKeyConstraint pkConstraint)



  /**
   * Set the unique constraints.
   *
   * @param keyContstraints
   */
  public void setUniqueConstraints(List<UniqueConstraint> keyContstraints) {
    _uniqueConstraints = keyContstraints;
  } // END of setUniqueConstraints(List<UniqueConstraint> keyContstraints)




  /**
   * Set the foreign Key constraints
   *
   * @param keyContstraints
   */
  public void setForeignKeyConstraints(List<ForeignKeyConstraint> keyContstraints) {
    _foreignKeyConstraints = keyContstraints;
  } // END of setForeignKeyConstraints(List<ForeignKeyConstraint> keyContstraints)





  /**
   * Set the index constraints
   *
   * @param indexConstaints The index constraints
   */
  public void setIndexDefinitions(List<IndexDefinition> indexConstaints) {
    _indexDefinitions = indexConstaints;
  } // END of setIndexDefinitions(List<IndexDefinition> indexConstaints)





  /**
   * Set the list of column definitions.
   *
   * @param colDefs
   */
  public void setColumnDefinitions(List<ColumnDefinition> colDefs) {
    // The list is stored, not copied, and the lowercase name cache is rebuilt only here. Columns
    // added later through getColumnDefinitions() cannot be found by name. If two names differ only
    // by case, the later column wins.
    _columnDefinitions = colDefs;
    // Build the column definition cache...
    _columnDefinitionByName = new HashMap<String, ColumnDefinition>();
    for (int i = 0; i < _columnDefinitions.size(); i++) {
      _columnDefinitionByName.put(_columnDefinitions.get(i).getColumnName().toLowerCase(), _columnDefinitions.get(i));
    }
  } // END of setColumnDefinitions(List<ColumnDefinition> colDefs)




  /**
   * Returns the ColumnDefinition object for a column.
   * @param columnName
   * @return
   */
  public ColumnDefinition getColumnDefinition(String columnName) {
    // for fast access, we cache column definitions by their lower case name.
    return _columnDefinitionByName.get(columnName.toLowerCase());
  } // END of getColumnDefinition(String columnName)

} // END of TableDefinition
