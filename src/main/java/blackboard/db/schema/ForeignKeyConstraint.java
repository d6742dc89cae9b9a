package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a referential constraint.
 *
 */
public class ForeignKeyConstraint extends Constraint
{
  private String _referencedTableName;
  // Each instance has its own list, so adding to the list returned by getFKColumnNames affects
  // only that instance.
  protected List<String> _fkColumnNames = new ArrayList<>();

  public static enum OnDelete
  {
    CASCADE,
    SETNULL,
    NONE
  }

  /**
   * Public and mutable, so the on-delete action can change after construction.
   */
  public OnDelete onDelete = OnDelete.NONE;

  /**
   * Constraints on table definition objects. No foreign key column names required.
   * 
   * @param constraintName
   * @param tableName
   * @param columnNames
   */
  public ForeignKeyConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated)
  {
    // Uses the no-action delete rule and an empty foreign key column list.
    this(constraintName, tableName, columnNames, isNameGenerated, OnDelete.NONE);
  }

  /**
   * Constraints on table definition objects. No foreign key column names required.
   *
   * @param constraintName
   * @param tableName
   * @param columnNames
   * @param onDeleteAction
   */
  public ForeignKeyConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated,
      OnDelete onDeleteAction)
  {
    super(constraintName, tableName, columnNames, isNameGenerated);
    this.onDelete = onDeleteAction;
  }

  /**
   * Constraints on table definition object.
   * 
   * @param constraintName
   * @param tableName
   * @param columnNames
   * @param fkColumnNames
   * @param onDeleteAction
   */
  public ForeignKeyConstraint(String constraintName, String tableName, List<String> columnNames, List<String> fkColumnNames, 
      boolean isNameGenerated, OnDelete onDeleteAction)
  {
    this(constraintName, tableName, columnNames, isNameGenerated, onDeleteAction);
    // A null list keeps the instance's own empty list.
    if(fkColumnNames != null)
    {
      _fkColumnNames = fkColumnNames;
    }
  }

  public String getReferencedTableName()
  {
    return _referencedTableName;
  }

  public List<String> getFKColumnNames()
  {
    return _fkColumnNames;
  }

  public void setReferencedTableName(String tableName)
  {
    _referencedTableName = tableName;
  }

  public OnDelete getOnDelete()
  {
    return onDelete;
  }

  /* (non-Javadoc)
   * @see blackboard.db.schema.Constraint#doAttachToTableDefinition(blackboard.db.schema.TableDefinition)
   */
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef)
  {
    // Adds the constraint with no duplicate check, so attaching it twice lists it twice.
    tableDef.getForeignKeyConstraints().add(this);
  }
}
