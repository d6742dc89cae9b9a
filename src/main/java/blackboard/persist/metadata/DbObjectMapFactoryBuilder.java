package blackboard.persist.metadata;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbObjectMapFactory;

import java.util.Set;

/**
 * Builds the object map factory that reads and writes the given attributes of an entity type.
 */
public interface DbObjectMapFactoryBuilder
{
  /**
   * One factory per entity type, covering the definitions passed in.
   */
  DbObjectMapFactory createMapFactory(DataType entityDataType, Set<PropertyAttributeDefinition> definitions);
}
