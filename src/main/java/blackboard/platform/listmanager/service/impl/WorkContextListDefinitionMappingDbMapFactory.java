/*
 * Builds the object-relational map that ties WorkContextListDefinitionMapping objects to the
 * work_ctx_list_def table, linking a list definition id to a work context id. The static block
 * adds the three id column mappings once, when the class loads. getMap returns the same shared MAP
 * instance as the public static field.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.listmanager.WorkContextListDefinitionMapping;
import blackboard.platform.workctx.WorkContext;

/**
 * An object-relational mapping factory for WorkContextListDefinitionMapping objects.
 *
 * @see blackboard.platform.listmanager.WorkContextListDefinitionMapping
 */
public class WorkContextListDefinitionMappingDbMapFactory extends ReflectionObjectMap
{
  /**
   * The WorkContextListDefinitionMapping DbObjectMap instance.
   */
  public static final DbObjectMap MAP = 
    new WorkContextListDefinitionMappingDbMapFactory(WorkContextListDefinitionMapping.class, "work_ctx_list_def");
  /**
   * Static initializers run in textual order, so MAP is already built here. Moving this block
   * above the field would call addMapping on null.
   */
  static
  {
    // This is the only mapping that passes true and uses OUTPUT and NONE, while the two
    // foreign-key columns below use INPUT for both.
    MAP.addMapping(new DbIdMapping("id", WorkContextListDefinitionMapping.DATA_TYPE,
                   "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbIdMapping("listDefinitionId", ListDefRecord.DATA_TYPE,
                   "list_definition_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("workContextId", WorkContext.DATA_TYPE,
                   "work_ctx_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
  
  public WorkContextListDefinitionMappingDbMapFactory(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }

  // For di -- allows access to static member
  public static final DbObjectMap getMap() {
    return MAP;
  }

}
