/*
 * Creates ascending and descending order entries that all carry the alias given at construction.
 * That alias is null when createBuilder received none.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Order;
import blackboard.platform.query.OrderBuilder;

public class SimpleOrderBuilder
    implements OrderBuilder
{
  private String _alias = null;

  public SimpleOrderBuilder(String alias)
  {
    _alias = alias;
  }

  public Order ascending(String name)
  {
    return new AscendingOrder(_alias, name);
  }

  public Order descending(String name)
  {
    return new DescendingOrder(_alias, name);
  }
}
