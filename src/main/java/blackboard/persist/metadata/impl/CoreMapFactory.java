/*
 * Builds a database object map for one data type from a set of its attribute definitions. Each
 * constructor fixes the type and the definitions. createDbObjectMap then combines the table name
 * registered for that type, a value handler over those definitions and a mapping strategy built
 * from the same definitions.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.AttributeDefinitionMappingStrategy;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMapFactory;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.SimpleDbObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.Set;

public class CoreMapFactory implements DbObjectMapFactory
{

  /**
   * Takes the type's non-custom definitions from the attribute definition manager.
   */
  public CoreMapFactory(DataType type)
  {
    _dataType = type;
    _defs = AttributeDefinitionManagerFactory.getInstance().getNonCustomDefinitions(_dataType);
  }

  /**
   * Passes the caller's set through the manager's getCoreDefinitions and keeps the result, not the
   * set itself.
   */
  public CoreMapFactory(DataType type, Set<PropertyAttributeDefinition> defs)
  {
    _dataType = type;
    _defs = AttributeDefinitionManagerFactory.getInstance().getCoreDefinitions(defs);
  }

  /**
   * Builds a new map on each call, and one definition set feeds both the value handler and the
   * mapping strategy.
   */
  public DbObjectMap createDbObjectMap()
  {
    String table = EntityTypeRegistryFactory.getInstance().getTableName(_dataType);
    AttributeDefinitionValueHandler defHandler = new AttributeDefinitionValueHandler(_defs);
    SimpleDbObjectMap simpleMap = new SimpleDbObjectMap(_dataType.getTypeClass(), table, defHandler);
    return MappingBuilder.buildMapping(simpleMap, new AttributeDefinitionMappingStrategy(_defs));
  }

  private final DataType _dataType;
  private final Set<PropertyAttributeDefinition> _defs;
}
