/*
 * Models a check constraint that limits one column to a list of accepted values, and attaches
 * itself to that column's definition in a table.
 */
package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a check value constraint.
 *
 */
public class CheckValueConstraint
extends Constraint
{
  List<String> _acceptedValues;
  
  public CheckValueConstraint(String constraintName, String tableName, String columnName, boolean isNameGenerated) {
    // A null column list makes the superclass create an empty list, so a null columnName leaves no
    // columns.
    super(constraintName, tableName, null, isNameGenerated);
    _acceptedValues = new ArrayList<String>();
    
    if (columnName != null) {
      _columnNames.add(columnName);
    }
  }
  
  /**
   * This throws IndexOutOfBoundsException when the constraint was built without a column name.
   */
  public String getColumnName()
  {
    //Check value constraints should only affect one column.
    return _columnNames.get(0);
  }
  
  public List<String> getAcceptedValues()
  {
    return _acceptedValues;
  }
  
  public void setAcceptedValues(List<String> values)
  {
    _acceptedValues = values;
  }

  /* (non-Javadoc)
   * @see blackboard.db.schema.Constraint#doAttachToTableDefinition(blackboard.db.schema.TableDefinition)
   */
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef) 
  {
    // This assumes the column exists; the public attachToTableDefinition in Constraint checks that
    // before it calls here.
    ColumnDefinition colDef = tableDef.getColumnDefinition(getColumnName());
    colDef.setCheckValueConstraint(this);
  }
}
