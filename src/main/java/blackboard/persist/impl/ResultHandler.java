package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Turns a whole result set of a SelectQuery into its results.
 */
public interface ResultHandler
{
  /**
   * Takes the query as well, so the handler can read query state while it consumes the rows.
   */
  public List<Object> processResults(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException;
}
