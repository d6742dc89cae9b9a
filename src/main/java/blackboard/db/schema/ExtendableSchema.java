package blackboard.db.schema;

import java.sql.SQLException;

/**
 * Interface for all extendable database schemas.
 *
 */
public interface ExtendableSchema 
{
  /**
   * Creates an index on the database. Do not use directly.
   * 
   * @param indexDef
   */
  public void createIndex(IndexDefinition indexDef) throws SQLException;

  /**
   * Adds a new column definition. Do not use directly.
   * 
   * @param newColumn
   */
  public void addColumn(ColumnDefinition newColumn) throws SQLException;

  /**
   * Adds a new constraint using DDL. Do not use directly.
   * 
   * @param newConstraint
   */
  public void addConstraint(Constraint newConstraint) throws SQLException;
  
  /**
   * Adds a constraint using DDL. Do not use directly.
   *
   * @param newConstraint
   * @param canResolveDuplicates
   */
  public void addConstraint(Constraint newConstraint, boolean canResolveDuplicates) throws SQLException;

  /**
   * Closes all session-based resources held by the database
   */
  public void close() throws SQLException;
    
}
