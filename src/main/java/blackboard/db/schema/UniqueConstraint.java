package blackboard.db.schema;

import java.util.List;

/**
 * Unique constraint; attaching it adds to the table's list, so it needs that list to be one that
 * can be changed.
 */
public class UniqueConstraint extends Constraint
{

  public UniqueConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated)
  {
    super(constraintName, tableName, columnNames, isNameGenerated);
  } // END of UniqueConstraint(String constraintName, String tableName, List<String> columnNames, boolean isNameGenerated)




  /**
   * Appends without checking for duplicates, so attaching twice adds it twice.
   */
  @Override
  protected void doAttachToTableDefinition(TableDefinition tableDef)
  {
    tableDef.getUniqueConstraints().add(this);
  } // END of doAttachToTableDefinition(TableDefinition tableDef)


} // END of class
