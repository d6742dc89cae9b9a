/*
 * Mapping strategy for a transitive-closure table: buildMapping adds an ancestor id, a descendant
 * id and an integer distance column to the given map, then returns that same map.
 */
package blackboard.persist.util;

import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingStrategy;

public class TransativeClosureMappingFactory
    implements MappingStrategy<DbObjectMap>
{

  public TransativeClosureMappingFactory(DataType dataType)
  {
    _dataType = dataType;
  }

  public DbObjectMap buildMapping(DbObjectMap map)
  {
    // Both id columns use the DataType given to the constructor, so ancestors and descendants are
    // ids of one type.
    map.addMapping(new DbIdMapping("ancestorId", _dataType, "ancestor_pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE,
                                   false));

    map.addMapping(new DbIdMapping("descendantId", _dataType, "descendant_pk1",
                                   DbMapping.Use.NONE, DbMapping.Use.NONE,
                                   false));

    map.addMapping(new DbIntegerMapping("distance", "distance",
                                        DbMapping.Use.NONE, DbMapping.Use.NONE,
                                        false));

    return map;
  }

  private final DataType _dataType;

}
