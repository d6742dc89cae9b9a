package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.GroupBy;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of every database query: a subclass prepares its statement and executes it; the query
 * takes a connection of its database when none is handed in and gives it back when closed.
 */
public abstract class Query
{
  protected BbDatabase _bbDatabase = null;
  protected Container _container = null;

  private DbMappingQuerySupport _querySupport = null;
  private Statement _stmt = null;
  private Connection _ownConnection = null;
  private ConnectionManager _ownConnectionManager = null;

  public void init(BbDatabase bbDatabase, Container container)
  {
    _bbDatabase = bbDatabase;
    _container = container;
  }

  public BbDatabase getBbDatabase()
  {
    return _bbDatabase;
  }

  public Container getContainer()
  {
    return _container;
  }

  protected DbMappingQuerySupport getQuerySupport()
  {
    // Created lazily, once per query, and then shared by criteria, order by and group by.
    if (_querySupport == null)
    {
      _querySupport = new DbMappingQuerySupport(this);
    }
    return _querySupport;
  }

  public Criteria getCriteria()
  {
    return getQuerySupport().getCriteria();
  }

  public OrderBy getOrderBy()
  {
    return getQuerySupport().getOrderBy();
  }

  public GroupBy getGroupBy()
  {
    return getQuerySupport().getGroupBy();
  }

  /**
   * Runs the query on the given connection, or on a connection of its own database when con is
   * null. The query must have been initialized.
   */
  public void executeQuery(Connection con) throws ConnectionNotAvailableException, SQLException, PersistenceException
  {
    // Only a connection taken here is owned by the query; release() gives it back. A connection
    // passed in by the caller is never released by the query.
    if (con == null)
    {
      _ownConnectionManager = _bbDatabase.getConnectionManager();
      _ownConnection = _ownConnectionManager.getConnection();
      con = _ownConnection;
    }
    try
    {
      // The statement is stored before execution so that close() can close it even when doExecute
      // fails.
      _stmt = prepareStatement(con);
      doExecute(con);
    }
    finally
    {
      // Runs on success and on failure, so the statement and any owned connection are always freed
      // here.
      close();
    }
  }

  /**
   * Runs the query through the default persistence manager, which initializes it.
   */
  public void run() throws PersistenceException
  {
    run(null);
  }

  public void run(Connection con) throws PersistenceException
  {
    // The persistence manager initializes the query before it runs, so run() works on a query that
    // was never set up with init.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(this, con);
  }

  protected abstract Statement prepareStatement(Connection con) throws SQLException, PersistenceException;

  protected abstract void doExecute(Connection con) throws SQLException, PersistenceException;

  protected Statement getStatementHandle()
  {
    return _stmt;
  }

  /**
   * Closes the statement and gives back a connection the query took itself.
   */
  void release()
  {
    if (_stmt != null)
    {
      DbUtil.closeStatement(_stmt);
      // Fields are nulled so that a second release() does nothing.
      _stmt = null;
    }
    if (_ownConnection != null)
    {
      _ownConnectionManager.releaseConnection(_ownConnection);
      _ownConnection = null;
      _ownConnectionManager = null;
    }
  }

  public void close()
  {
    release();
  }
}
