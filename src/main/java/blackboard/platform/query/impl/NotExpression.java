/*
 * Negates one wrapped criterion by enclosing its SQL in NOT ( ). Binding is left to the wrapped
 * criterion, so its placeholders are filled in the same order as without the negation.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class NotExpression
    implements Criterion
{
  private final Criterion _criterion;

  public NotExpression(Criterion criterion)
  {
    _criterion = criterion;
  }

  public String generateSql(Criteria criteria)
  {
    StringBuilder buf = new StringBuilder("NOT (");
    buf.append(_criterion.generateSql(criteria));
    buf.append(')');

    return buf.toString();
  }

  public void bind(PreparedStatement stmt, BindIndex i, Criteria criteria)
      throws SQLException
  {
    // Adds no values of its own.
    _criterion.bind(stmt, i, criteria);
  }
}
