package blackboard.db;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * DatabaseTransactions encapsulate operations that require transaction
 * semantics. For example:<br/>
 * <br/>
 * 
 * <pre>
 * <code>
 * DatabaseTransaction transaction = new DatabaseTransaction(&quot;example&quot;)
 * {
 *   public void run(Connection connection_)
 *       throws PersistenceException, ValidationException
 *   {
 *     // database work using connection_
 *   }
 * };
 * ConnectionManager.getDefaultInstance().performTransaction(transaction, true);
 * </code>
 * </pre>
 */
public abstract class DatabaseTransaction
{
  /**
   * Label for this unit of work; also taken from the method name when built by the transaction
   * proxy.
   */
  private final String _name;

  public DatabaseTransaction(String name)
  {
    _name = name;
  }

  /**
   * Performs all the transactional work on the given connection; the caller owns commit, rollback
   * and the connection's lifetime.
   */
  public abstract void run(Connection connection_) throws PersistenceException, ValidationException;

  public String getName()
  {
    return _name;
  }
}
