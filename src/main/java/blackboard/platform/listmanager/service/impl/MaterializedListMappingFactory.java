/*
 * Builds, once at class initialization, the column mapping used to read and write MaterializedList
 * objects in the materialized_list table, and hands that shared map out through getMap.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;

/**
 * <p> This is a mapping factory implementation for use by listmanager.MaterializedList</p>
 */
public class MaterializedListMappingFactory implements MappingStrategy<DbObjectMap>
{

  /**
   * The new factory instance passed here acts as the MappingStrategy that adds the columns in
   * buildMapping below. MAP is assigned only after MappingBuilder returns.
   */
  private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(MaterializedList.class, "materialized_list"), new MaterializedListMappingFactory());

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    map.addMapping(new DbIdMapping("id", MaterializedList.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The parent list definition id is typed with ListDefRecord.DATA_TYPE and stored in
    // list_definition_pk1. RecipientListMappingDbLoaderImpl tests this property for null in its
    // join.
    map.addMapping(new DbIdMapping("parentListDefinitionId", ListDefRecord.DATA_TYPE, "list_definition_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    map.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    map.addMapping(new DbStringMapping("description", "description", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // timestamp is given Use.NONE in both positions, whereas RecipientListDbMap maps the same
    // column of the same table with Use.INPUT.
    map.addMapping(new DbCalendarMapping("timestamp", "timestamp", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    map.addMapping(new DateModifiedMapping());
    return map;
  }

  /**
   * Returns the DbObjectMap for this class.
   *
   * @return The DbObjectMap for this class.
   */
  public final static DbObjectMap getMap()
  {
    // Every caller gets the same instance built above.
    return MAP;
  }

}
