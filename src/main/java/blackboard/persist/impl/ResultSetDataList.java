package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.DataList;
import blackboard.persist.PersistenceRuntimeException;

import java.sql.ResultSet;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * List over the open result set of a DataListSelectQuery: rows are unmarshalled as they are asked
 * for; close() closes the result set, the statement and the query's connection.
 *
 * @param <E> the type of the rows' objects
 */
public class ResultSetDataList<E> extends AbstractList<E> implements DataList<E>
{
  private final DataListSelectQuery _query;
  private final List<E> _rows = new ArrayList<E>();
  private ResultSet _rst;
  private boolean _initialized = false;

  public ResultSetDataList(DataListSelectQuery query)
  {
    _query = query;
    _rst = query.getRst();
  }

  @Override
  public E get(int index)
  {
    readUpTo(index);
    return _rows.get(index);
  }

  @Override
  public int size()
  {
    // Reads and unmarshalls every remaining row, which closes the result set and releases the
    // query.
    readUpTo(Integer.MAX_VALUE);
    return _rows.size();
  }

  @SuppressWarnings("unchecked")
  private void readUpTo(int index)
  {
    try
    {
      // Reading stops once index is reached; later rows stay unread until they are asked for.
      while (_rst != null && _rows.size() <= index)
      {
        if (!_rst.next())
        {
          // At the end of the rows, everything is released at once; _rst becomes null and later
          // reads add nothing.
          close();
          break;
        }
        // The unmarshaller is set up once, on the first row, because it needs the open result set.
        if (!_initialized)
        {
          _query.getUnmarshaller().init(_query.getContainer(), _rst);
          _initialized = true;
        }
        _rows.add((E) _query.getUnmarshaller().unmarshall());
      }
    }
    catch (Exception e)
    {
      // On any failure the list is closed before it rethrows, so the connection is not kept open.
      close();
      throw new PersistenceRuntimeException(e);
    }
  }

  public void close()
  {
    // A second call does nothing, because _rst is already null.
    if (_rst != null)
    {
      DbUtil.closeResultSet(_rst);
      _rst = null;
      _query.release();
    }
  }
}
