/*
 * Binds a value with setObject at the current index, then advances the index so the next
 * placeholder receives the next value.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Binder;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SimpleBinder
    implements Binder
{
  public void bind(PreparedStatement stmt, BindIndex index, Object value)
      throws SQLException
  {
    stmt.setObject(index.getIndex(), value);
    index.increment();
  }
}
