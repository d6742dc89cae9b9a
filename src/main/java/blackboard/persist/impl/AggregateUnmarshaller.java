package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AggregateMapping;

import java.sql.SQLException;

/**
 * Unmarshalls objects through an aggregate mapping.
 *
 */
public class AggregateUnmarshaller extends AbstractDbUnmarshaller 
{
  private final AggregateMapping _mapping;
  private final String _tableAlias;
  
  /**
   * Constructs the unmarshaller.
   * @param mapping the mapping whose unmarshall method we're aggregating.
   */
  public AggregateUnmarshaller(AggregateMapping mapping) 
  {
    // A null alias is passed straight through to the mapping.
    this(mapping, null);
  }
  
  /**
   * Constructs the unmarshaller.
   * @param mapping the mapping whose unmarshall method we're aggregating.
   * @param tableAlias the table alias passed to the mapping when unmarshalling.
   */
  public AggregateUnmarshaller(AggregateMapping mapping, String tableAlias) 
  {
    _mapping = mapping;
    _tableAlias = tableAlias;
  }

  /**
   * Unmarshalls an object by calling the unmarshall method on the mapping.
   * @return the unmarshalled object.
   * @throws SQLException if a low-level database error occurs during unmarshalling.
   * @throws PersistenceException if any other persistence-related error occurs.
   */
  @Override
  public Object unmarshall() throws SQLException, PersistenceException 
  {
    // Object construction is left entirely to the mapping; this class only supplies the container
    // and current row.
    return _mapping.unmarshall(getContainer(), getResultSet(), _tableAlias);
  }
}
