package blackboard.persist.impl.mapping;

/**
 * A DbMapping that represents an aggregate (such as count, max, min) of another column.
 * <p>
 * The interface is abstraction only and currently has no specific implementation members.
 *
 */
public interface AggregateMapping extends AliasedDbMapping
{
  
}
