/*
 * Wraps a DbObjectMap so that its alias table name and its unmarshallers use a fixed alias given
 * at construction, and falls back to that alias when a caller passes an empty one.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.impl.DbUnmarshaller;
import blackboard.util.StringUtil;

/**
 * Maintains the correct table reference (alias) for the associated DbObjectMap.
 *
 */
public class AliasedDbObjectMap extends DbObjectMapWrapper
{
  private final String _alias;

  public AliasedDbObjectMap(DbObjectMap delegate, String alias)
  {
    super(delegate);
    _alias = alias;
  }

  @Override
  public String getAliasTableName()
  {
    return _alias;
  }

  @Override
  public DbUnmarshaller getUnmarshaller()
  {
    return getUnmarshaller(getAliasTableName());
  }

  @Override
  public DbUnmarshaller getUnmarshaller(String tableAlias)
  {
    // An empty table alias argument is replaced by the fixed alias before delegating.
    return super.getUnmarshaller( StringUtil.isEmpty(tableAlias) ? getAliasTableName() : tableAlias );
  }
}
