package blackboard.persist.impl.mapping;

import java.util.List;

/**
 * Aggregate maps expose the plain underlying mappings so that filters and ORDER BY clauses can
 * target the real columns instead of the aggregate expressions.
 */
public interface AggregateObjectMap extends DbObjectMap
{
  /**
   * Returns a utility list of mappings that does not have the special AggregateMappings
   * but rather the fundamental type which is aggregated in order to support creating
   * filters and order bys on aggregates.
   * 
   * @return
   *        the base objects mappings for a list of AggregateMappings
   */
  List<DbMapping> getSimpleMappingList();
}
