package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the current row of a SelectQuery's result set into one result.
 */
public interface RowHandler
{
  /**
   * Called once per row with the cursor already on that row. Whatever it returns, null included,
   * is added as one result.
   */
  public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}
