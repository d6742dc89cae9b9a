/*
 * Interface for objects that produce a DbObjectMap on request.
 */
package blackboard.persist.impl.mapping;

public abstract interface DbObjectMapFactory
{
  public abstract DbObjectMap createDbObjectMap();
}
