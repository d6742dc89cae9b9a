package blackboard.db.schema;

import java.util.List;

/**
 * Primary key constraint; attaching it to a table replaces any primary key already set there.
 */
public class PrimaryKeyConstraint extends Constraint
{

  public PrimaryKeyConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated)
  {
    super(constraintName, tableName, columnNames, isNameGenerated);
  } // END of PrimaryKeyConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated)



  /**
   * Sets rather than appends, because a table holds at most one primary key.
   */
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef)
  {
    tableDef.setPrimaryKeyConstraint(this);
  } // END of doAttachToTableDefinition(TableDefinition tableDef);

  /**
   * Whether the primary key index is reversed.
   */
  private boolean _useReverseIndex;

  /**
   * Returns the reverseIndex flag.
   *
   * @return
   */
  public boolean getUseReverseIndex()
  {
    return _useReverseIndex;
  } // END of getUseReverseIndex()

  /**
   * Sets the reverseIndex flag.
   *
   * @param useReverseIndex
   */
  public void setUseReverseIndex(boolean useReverseIndex)
  {
    _useReverseIndex = useReverseIndex;
  } // END of setUseReverseIndex(boolean useReverseIndex)

} // END of class
