/*
 * Maps MaterializedListMemberCount objects onto material_list_mem_count_vw, pairing each
 * materialized list id with its num_members value.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;

/**
 * The Class MaterializedListMemberCountDbMap.
 */
public class MaterializedListMemberCountDbMap
{
  
  /**
   * The static block below runs right after this assignment during class initialization. Any code
   * that reaches MAP through the class therefore finds both mappings in place.
   */
  public static final DbObjectMap MAP = new ReflectionObjectMap(MaterializedListMemberCount.class, "material_list_mem_count_vw");
  
  static
  {
    MAP.addMapping(new DbIdMapping(MaterializedListMemberCountDef.MATERIALIZED_LIST_ID, MaterializedList.DATA_TYPE, "materialized_list_pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIntegerMapping(MaterializedListMemberCountDef.MEMBER_COUNT, "num_members", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }
  
}
