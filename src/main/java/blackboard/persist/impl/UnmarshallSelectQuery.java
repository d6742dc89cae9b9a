package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SelectQuery implementation that should be able to handle
 * the vast majority of select queries.  It works as a Query and
 * creates the list of objects produced by unmarshalling each row,
 * unless a custom result handler has been set.
 */
public abstract class UnmarshallSelectQuery extends SelectQuery
{
  /** The reuseable unmarshaller. */
  protected DbUnmarshaller _um = null;

  /**
   * When set, this handler replaces unmarshalling entirely, and no results are added through
   * addResult.
   */
  private CustomResultHandler _crh = null;

  /**
   * processes a row.
   *
   */
  protected void processRow(ResultSet rst)
    throws SQLException, PersistenceException
  {
    if (_crh != null)
    {
      _crh.process(getContainer(), rst);
    }
    else
    {
      // The unmarshaller is created and initialised on the first row only and then reused for
      // every later row of the same result set.
      if (_um == null)
      {
        _um = createUnmarshaller();
        _um.init(getContainer(), rst);
      }
      addResult(_um.unmarshall());
    }
  }

  protected void setCustomResultHandler(CustomResultHandler handler)
  {
    _crh = handler;
  }

  /**
   * Allow subclasses to provide an unmarshaller.
   *
   * @return - a DbUnmarshaller instance
   */
  protected abstract DbUnmarshaller createUnmarshaller();

  public interface CustomResultHandler
  {
    /**
     * Allow the implementor to process a row of the
     * result set. This allows the implementation of
     * the SelectQuery to do special processing
     * of non-standard objects.
     * @param container the DataContainer
     * @param rst the select result
     */
    public void process(Container container, ResultSet rst)
      throws SQLException;
  }
}
