package blackboard.persist.impl.mapping;

/**
 * 
 * Strategy interface for transforming a data mapping in some fashion.
 *
 */
public interface MappingStrategy<T extends DbObjectMap>
{
  /**
   * 
   * @param map
   */
  public T buildMapping(DbObjectMap map);
}
