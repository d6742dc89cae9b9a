package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.metadata.DbObjectMapFactoryBuilder;
import blackboard.persist.metadata.PropertyAttributeDefinition;

import java.util.Set;

/**
 * Implementation of DbObjectMapFactoryBuilder that creates a simple instance of a
 * DbObjectMapFactory filtered to the given attribute definitions.
 * 
 */
public class SimpleObjectMapFactoryBuilder implements DbObjectMapFactoryBuilder
{

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.metadata.DbObjectMapFactoryBuilder#createMapFactory(blackboard.persist.DataType,
   * java.util.Set)
   */
  @Override
  public DbObjectMapFactory createMapFactory(DataType entityDataType, Set<PropertyAttributeDefinition> definitions)
  {
    // The core map for the entity type is filtered down to the given definitions, so only those
    // attributes are loaded.
    return new FilteredAttributeDefinitionMapFactory(definitions, new CoreMapFactory(entityDataType));
  }

}
