package blackboard.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A query that reads rows: by default each row goes through processRow, which adds results; a
 * ResultHandler or RowHandler set on the query takes over the reading.
 */
public abstract class SelectQuery extends Query
{
  protected ResultSet _rst = null;

  /**
   * Replaced by a new list on every execution. A list taken earlier from getResults keeps the old
   * results.
   */
  private BbList _results = new BbList();
  private ResultHandler _resultHandler = null;
  private RowHandler _rowHandler = null;

  protected abstract void processRow(ResultSet rst) throws SQLException, PersistenceException;

  /**
   * Reads every row of the result set through processRow (or the row handler).
   */
  protected void processResults() throws SQLException, PersistenceException
  {
    // A row handler takes precedence over processRow, and its return value, even null, is added as
    // one result. Without a handler, processRow must call addResult itself.
    while (_rst.next())
    {
      if (_rowHandler != null)
      {
        addResult(_rowHandler.processRow(this, _rst));
      }
      else
      {
        processRow(_rst);
      }
    }
  }

  @Override
  protected void doExecute(Connection con) throws SQLException, PersistenceException
  {
    _results = new BbList();
    _rst = ((PreparedStatement) getStatementHandle()).executeQuery();
    try
    {
      // A result handler reads the whole result set itself and the row loop is skipped. A null
      // list adds nothing.
      if (_resultHandler != null)
      {
        List<Object> results = _resultHandler.processResults(this, _rst);
        if (results != null)
        {
          _results.addAll(results);
        }
      }
      else
      {
        processResults();
      }
    }
    finally
    {
      // Closed even when a handler throws. After execution, getResultSet still returns this closed
      // set, so no handler should keep it.
      _rst.close();
    }
  }

  @SuppressWarnings("unchecked")
  protected void addResult(Object obj)
  {
    _results.add(obj);
  }

  /**
   * @return the results of the last execution
   */
  public BbList getResults()
  {
    return _results;
  }

  /**
   * @return the first result, or null when there is none
   */
  public Object getResult()
  {
    return _results.isEmpty() ? null : _results.get(0);
  }

  protected ResultSet getResultSet()
  {
    return _rst;
  }

  public void setResultHandler(ResultHandler handler)
  {
    _resultHandler = handler;
  }

  public void setRowHandler(RowHandler handler)
  {
    _rowHandler = handler;
  }

  /**
   * SQL condition that the date column lies within the last N days, N being one bind parameter.
   */
  protected String getDateBeforeString(String col)
  {
    // Each branch leaves exactly one placeholder for the number of days. Binding 7, for example,
    // keeps rows from the last week. Other databases get the DATE_SUB form.
    if (_bbDatabase.isOracle())
    {
      return col + " >= SYSDATE - ?";
    }
    if (_bbDatabase.isSqlServer())
    {
      return col + " >= DATEADD(day, -1 * ?, getdate())";
    }
    return col + " >= DATE_SUB(NOW(), INTERVAL ? DAY)";
  }
}
