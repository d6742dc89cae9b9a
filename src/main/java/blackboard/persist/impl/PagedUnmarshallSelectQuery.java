package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A select built by a subclass from its columns, tables, conditions and sort clause, whose bind
 * values the subclass collects in _bindList; with paging on, only the rows of the current page
 * are unmarshalled.
 */
public abstract class PagedUnmarshallSelectQuery extends UnmarshallSelectQuery
{
  protected String _sort = null;
  protected boolean _ascending = true;
  /**
   * Refilled on every SQL build; the bind values must be appended in the same order as their
   * placeholders.
   */
  protected List<Object> _bindList = new ArrayList<Object>();
  protected Id _userId = null;

  private boolean _usePaging = false;
  /**
   * Pages are 1-based; values below 1 are treated as page 1.
   */
  private int _currentPage = 1;
  /**
   * A value of 0 or less turns paging off even when _usePaging is set.
   */
  private int _pageSize = 0;

  /** "select ..." */
  public abstract String getColumnsString();

  /** " from ..." */
  public abstract String getFromTableString();

  /** joins and conditions, adding their bind values to _bindList */
  public abstract String getRawSqlWithoutSort();

  /** "order by ..." */
  protected abstract String getSortClause() throws PersistenceException;

  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public void setUsePaging(boolean usePaging)
  {
    _usePaging = usePaging;
  }

  public void setCurrentPage(int currentPage)
  {
    _currentPage = currentPage;
  }

  public void setPageSize(int pageSize)
  {
    _pageSize = pageSize;
  }

  public void setAscending(boolean ascending)
  {
    _ascending = ascending;
  }

  /**
   * Sorts by the given key, or by the default key when none is given.
   */
  public void setSort(String sort, String defaultSort)
  {
    _sort = StringUtil.isEmpty(sort) ? defaultSort : sort;
  }

  /**
   * The count of all rows the query matches (paging aside); fills the bind list anew.
   */
  public String getPageCountSQL()
  {
    // Cleared first, because getRawSqlWithoutSort appends to the list; without this, values from
    // an earlier build would shift the placeholders.
    _bindList.clear();
    return "select count(*) " + getFromTableString() + getRawSqlWithoutSort();
  }

  public List<Object> getBindList()
  {
    return _bindList;
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
  {
    _bindList.clear();
    // The list is cleared before the SQL is built, since building it fills the list.
    String sql = getColumnsString() + getFromTableString() + getRawSqlWithoutSort() + " " + getSortClause();
    PreparedStatement stmt = con.prepareStatement(sql);
    if (_usePaging && _pageSize > 0)
    {
      // The database returns only up to the end of the current page. For example, page 3 with size
      // 20 caps the result at 60 rows, and processResults skips the first 40.
      stmt.setMaxRows(Math.max(_currentPage, 1) * _pageSize);
    }
    int i = 1;
    for (Object o : _bindList)
    {
      if (o instanceof Id)
      {
        Bb5Util.setId(stmt, i, (Id) o);
      }
      else if (o instanceof java.util.Date && !(o instanceof Date))
      {
        DbUtil.setTimestamp(stmt, i, new Timestamp(((java.util.Date) o).getTime()));
      }
      else if (o instanceof String)
      {
        // The Oracle flag lets DbUtil choose how strings are bound on that database.
        DbUtil.setNString(stmt, i, (String) o, _bbDatabase.isOracle());
      }
      else
      {
        stmt.setObject(i, o);
      }
      i++;
    }
    return stmt;
  }

  /**
   * With paging on, skips the rows of the earlier pages.
   */
  @Override
  protected void processResults() throws SQLException, PersistenceException
  {
    // Rows of earlier pages are still fetched but never unmarshalled. For example, page 3 with
    // size 20 skips 40 rows.
    int skip = (_usePaging && _pageSize > 0) ? (Math.max(_currentPage, 1) - 1) * _pageSize : 0;
    while (_rst.next())
    {
      if (skip > 0)
      {
        skip--;
        continue;
      }
      processRow(_rst);
    }
  }
}
