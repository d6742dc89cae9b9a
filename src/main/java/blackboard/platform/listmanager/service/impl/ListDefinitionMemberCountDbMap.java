/*
 * Binds ListDefinitionMemberCount objects to the list_definition_vw view, building the map once in
 * a static block so every caller shares the same MAP.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.ListDefinitionMemberCount;

public class ListDefinitionMemberCountDbMap
{
  public static final DbObjectMap MAP;

  static
  {
     MAP = new ReflectionObjectMap(ListDefinitionMemberCount.class, "list_definition_vw");

     // The columns list_def_pk1, num_members and refreshable_ind fill listDefId, memberCount and
     // refreshable, the same names held as strings in ListDefinitionMemberCountDef.
     MAP.addMapping(new DbIdMapping("listDefId", ListDefRecord.DATA_TYPE, "list_def_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, true));
     MAP.addMapping(new DbIntegerMapping("memberCount", "num_members", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
     MAP.addMapping(new DbBooleanMapping("refreshable", "refreshable_ind", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
  }
}
