/*
 * A junction that joins its criteria with OR instead of AND.
 */
package blackboard.platform.query.impl;

import blackboard.platform.query.Criterion;

public class OrJunction
    extends SimpleJunction
{
  public OrJunction()
  {
    super("OR");
  }

  public OrJunction(Criterion... criteria)
  {
    super("OR", criteria);
  }
}
