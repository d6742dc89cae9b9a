package blackboard.platform.rubric;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * Base class for rubric managers, providing re-usable methods such as
 * transaction handling.
 */
public class BaseRubricManager
{
  /**
   * Runs a transaction with the given transaction on the given connection.
   * 
   * @param tx DatabaseTransaction
   * @param con Connection
   * @throws PersistenceException
   */
  protected void runTransaction(DatabaseTransaction tx, Connection con) 
      throws PersistenceException
  {
    // ValidationException is wrapped in a PersistenceException carrying the transaction name, so
    // callers handle a single checked exception type. Other exceptions propagate unchanged.
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(tx, con);
    }
    catch (ValidationException v)
    {
      throw new PersistenceException("Validation exception in: " + tx.getName(), v);
    }
  }
}
