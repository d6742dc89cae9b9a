/*
 * Collects ORDER BY entries in the order added and joins each entry's SQL with commas. It passes
 * itself to each entry so the entry can reach the query context. Earlier entries take precedence
 * in the resulting sort.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.QueryContext;

import java.util.LinkedList;
import java.util.List;

public class SimpleOrderBy
    extends AbstractOrderBy
{
  private final List<Order> _list = new LinkedList<Order>();

  public SimpleOrderBy(QueryContext context)
  {
    super(context);
  }

  public SimpleOrderBy(QueryContext context, String alias)
  {
    super(context, alias);
  }

  public OrderBuilder createBuilder(String... alias)
  {
    // Only the first alias is used. Passing none gives a null alias.
    return new SimpleOrderBuilder((alias == null || alias.length == 0 ? null : alias[0]));
  }

  public OrderBy add(Order order)
  {
    _list.add(order);

    return this;
  }

  public String generateSql()
  {
    StringBuilder buf = new StringBuilder();

    boolean firstOrder = true;

    for (Order o : _list)
    {
      if (!firstOrder)
      {
        buf.append(", ");
      }

      buf.append(o.generateSql(this));

      firstOrder = false;
    }

    // Empty when nothing was added.
    return buf.toString();
  }

  public boolean isEmpty()
  {
    return _list.isEmpty();
  }
}
