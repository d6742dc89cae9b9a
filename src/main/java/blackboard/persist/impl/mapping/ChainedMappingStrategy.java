/*
 * Runs several mapping strategies one after another on a DbObjectMap, passing each strategy's
 * returned map to the next and returning the last result. An empty chain returns the map
 * unchanged.
 */
package blackboard.persist.impl.mapping;

/**
 * This strategy streams multiple MappingStrategy implementations in series.
 *
 */
public class ChainedMappingStrategy implements MappingStrategy<DbObjectMap>
{
  /*
   * Attribute Members
   */
  private final MappingStrategy<?>[] _strategies;



  public ChainedMappingStrategy(MappingStrategy<?>... strategies)
  {
    _strategies = strategies;
  }



  /*
   * (non-Javadoc)
   *
   * @see blackboard.persist.impl.mapping.MappingStrategy#buildMapping(blackboard.persist.impl.mapping.DbObjectMap)
   */
  @SuppressWarnings("unchecked")
  public DbObjectMap buildMapping(DbObjectMap map)
  {
    for(MappingStrategy<?> strategy : _strategies)
    {
      map = ((MappingStrategy<DbObjectMap>) strategy).buildMapping(map);
    }
    return map;
  }
}
