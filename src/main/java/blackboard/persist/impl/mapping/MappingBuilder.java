package blackboard.persist.impl.mapping;

/**
 * 
 * Factory class to aid in applying a mapping strategy.
 *
 */
public final class MappingBuilder
{
  private MappingBuilder()
  {
    
  }
  
  /**
   * The strategy may return a new wrapper; the given map is passed through unchanged.
   */
  public static final <T extends DbObjectMap> T buildMapping(DbObjectMap map, MappingStrategy<T> strategy)
  {
    return strategy.buildMapping(map);
  }
}
