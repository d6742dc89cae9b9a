/*
 * Renders one ORDER BY entry: each column the attribute maps to, followed by the direction keyword
 * held in _op, joined with commas. For example, with SimpleQueryContext, alias u, name n and op
 * DESC give u.n DESC.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBy;

public class SimpleOrder
    implements Order
{
  private final String _alias;
  private final String _name;
  private final String _op;

  public SimpleOrder(String alias, String name, String op)
  {
    _alias = alias;
    _name = name;
    _op = op;
  }

  public String generateSql(OrderBy orderBy)
  {
    StringBuilder buf = new StringBuilder();

    String []columns = orderBy.getQueryContext().getColumns(_alias, _name);

    for (String column : columns)
    {
      if (buf.length() > 0)
      {
        buf.append(", ");
      }

      buf.append(column);
      buf.append(' ');
      buf.append(_op);
    }

    return buf.toString();
  }
}
