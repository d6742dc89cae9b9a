package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Utility class for bb_bas gradebook
 */
public class GradebookUtil
{

  /**
   * Execute a transaction into the context of a caller defined connection.
   * <p>
   * If <i>connection</i> is null, this method will use a ConnectionManager obtained from the BbDatabase instance
   * to retrieve one. Otherwise, the provided connection will be used.
   * 
   * @param transaction
   * @param database
   * @param connection
   * @throws blackboard.persist.PersistenceException
   * 
   */
  static final void performTransaction(DatabaseTransaction transaction, BbDatabase database, Connection connection) throws PersistenceException, ValidationException
  {
    // The connection is switched to manual commit only when this method fetched it or it was in
    // auto-commit mode. A caller's connection already inside a transaction is left for the caller
    // to commit.
    boolean useTransaction = false; // Was a new transaction required?
    ConnectionManager connectionManager = null;

    try
    {
      if (connection == null)
      {
        // no connection was provided, so fetch one from the connection pool
        connectionManager = database.getConnectionManager();
        connection = connectionManager.getConnection();
      }

      // create a transaction if one does not already exist
      if ((connectionManager != null) || connection.getAutoCommit())
      {
        useTransaction = true;
        // Commit happens only when this method opened the transaction; otherwise the caller owns
        // the commit.
        connection.setAutoCommit(false);
      }

      transaction.run(connection);
      if (useTransaction)
      {
        connection.commit();
      }
    }
    catch (PersistenceException pe)
    {
      if (useTransaction)
      {
        DbUtil.rollbackConnection(connection);
      }
      throw pe;
    }
    catch (ValidationException ve)
    {
      if (useTransaction)
      {
        DbUtil.rollbackConnection(connection);
      }
      throw ve;
    }
    catch (Throwable t)
    {
      if (useTransaction)
      {
        DbUtil.rollbackConnection(connection);
      }
      // Any other failure, unchecked ones included, is rolled back and wrapped as a
      // PersistenceException.
      throw new PersistenceException(t);
    }
    finally
    {
      // reset to previous state
      if (useTransaction)
      {
        try
        {
          // Restoring auto-commit is best effort; a failure here is swallowed so the original
          // exception is the one that reaches the caller.
          connection.setAutoCommit(true);
        }
        catch (SQLException x)
        {
        }

        if (connectionManager != null)
        {
          // Only a connection taken from the pool here is released; a caller-supplied one stays
          // open.
          connectionManager.releaseConnection(connection);
          connection = null;
        }
      }
    }
  }

}
