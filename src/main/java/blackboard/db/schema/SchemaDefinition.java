/*
 * Holds a schema's parsed table and sequence definitions, with a lower-cased name index that only
 * setTableDefinitions fills, so later additions to the returned list are not found by name.
 */
package blackboard.db.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemaDefinition
{
  String _tableName = null;
  List<TableDefinition> _tableDefinitions = new ArrayList<TableDefinition>();
  List<SequenceDefinition> _sequenceDefinitions = new ArrayList<SequenceDefinition>();
  Map<String, TableDefinition> _tableDefinitionByName = new HashMap<String, TableDefinition>();

  public SchemaDefinition() {

  }

  public List<TableDefinition> getTableDefinitions() {
    return _tableDefinitions;
  } // END of getTableDefinitions()

  public TableDefinition getTableDefinition(String tableName) {
    // Keys are lower-cased, so "Course_Main" finds "COURSE_MAIN"; a null name throws
    // NullPointerException.
    return _tableDefinitionByName.get(tableName.toLowerCase());
  } // END of getTableDefinition(String tableName)


  public void setTableDefinitions(List<TableDefinition> tableDefinitions) {
    _tableDefinitions = tableDefinitions;
    // A fresh map drops the old list's entries; of two names differing only by case, the later
    // wins.
    _tableDefinitionByName = new HashMap<String, TableDefinition>();
    // Build the table definition cache...
    for (int i = 0; i < _tableDefinitions.size(); i++) {
      _tableDefinitionByName.put(_tableDefinitions.get(i).getTableName().toLowerCase(), _tableDefinitions.get(i));
    }

  } // END of setTableDefinitions(List<TableDefinition> tableDefinitions)

  public List<SequenceDefinition> getSequenceDefinitions() {
    return _sequenceDefinitions;
  }

  public void setSequenceDefinitions(List<SequenceDefinition> sequenceDefinitions) {
    _sequenceDefinitions = sequenceDefinitions;
  }

}
