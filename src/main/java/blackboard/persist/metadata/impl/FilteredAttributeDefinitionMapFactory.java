/*
 * Wraps another map factory so that each map it creates is limited to the fields named by a given
 * set of property attribute definitions. The field list is rebuilt from the set on every
 * createDbObjectMap call.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

public class FilteredAttributeDefinitionMapFactory implements DbObjectMapFactory
{
  private final DbObjectMapFactory _factory;
  private final Set<PropertyAttributeDefinition> _defs;

  public FilteredAttributeDefinitionMapFactory(Set<PropertyAttributeDefinition> defs, DbObjectMapFactory factory)
  {
    _defs = defs;
    _factory = factory;
  }

  @Override
  public FilteredDbObjectMap createDbObjectMap()
  {
    DbObjectMap map = _factory.createDbObjectMap();
    String[] selectFields = buildSelectFields();
    return new FilteredDbObjectMap(map, selectFields);
  }

  private String[] buildSelectFields()
  {
    // Sized from the set and filled in its iteration order; an empty set gives an empty field
    // list.
    String[] fields = new String[_defs.size()];
    int i = 0;
    for (PropertyAttributeDefinition def : _defs)
    {
      fields[i++] = def.getName();
    }
    return fields;
  }
}
