package blackboard.platform.workctx.service.impl;

import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.util.TransativeClosureMappingFactory;
import blackboard.platform.workctx.WorkContext;

/**
 * DB mapping of the work context hierarchy's transitive closure table x_work_ctx (ancestorId,
 * descendantId, distance), joined by the loaders that find records of a context and its
 * descendants.
 */
public class WorkContextDbMap
{
  private static final DbObjectMap CLOSURE_MAP = new TransativeClosureMappingFactory(WorkContext.DATA_TYPE)
      .buildMapping(new ReflectionObjectMap(WorkContext.class, "x_work_ctx"));

  public static DbObjectMap getClosureMap()
  {
    return CLOSURE_MAP;
  }
}
