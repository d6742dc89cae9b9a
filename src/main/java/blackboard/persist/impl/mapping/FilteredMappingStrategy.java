package blackboard.persist.impl.mapping;

/**
 * 
 * Filters out mappings not needed for the iteration.
 *
 */
public class FilteredMappingStrategy implements MappingStrategy<FilteredDbObjectMap>
{
  private final String[] _selectFields;
  
  
  /**
   * 
   * @param selectFields
   */
  public FilteredMappingStrategy(String... selectFields)
  {
    _selectFields = selectFields;
  }



  @Override
  public FilteredDbObjectMap buildMapping(DbObjectMap map)
  {
    // Uses the default that also keeps primary keys.
    return new FilteredDbObjectMap(map, _selectFields);
  }

}
