/*
 * Pairs an alias with an attribute name for one GROUP BY entry, which SimpleGroupBy resolves to
 * columns when generating SQL.
 */
package blackboard.platform.query.impl;

public class SimpleGroup
{
  private final String _alias;
  private final String _name;

  public SimpleGroup(String alias, String name)
  {
    _alias = alias;
    _name = name;
  }

  public String getAlias()
  {
    return _alias;
  }

  public String getName()
  {
    return _name;
  }
}
