package blackboard.platform.workctx.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.util.TransativeClosureMappingFactory;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextDef;

/**
 * DB mapping of the work context table work_ctx (its key, and the placeholder column that gives its
 * insert and update a column), and of the hierarchy's transitive closure table x_work_ctx
 * (ancestorId, descendantId, distance), joined by the loaders that find records of a context and
 * its descendants.
 */
public class WorkContextDbMap
{
  /**
   * The static block below must fill this map before getMap hands it out; it runs right after this
   * line.
   */
  private static final DbObjectMap MAP = new ReflectionObjectMap(WorkContext.class, "work_ctx");

  static
  {
    // pk1 is the key, marked by the last true; the database gives it on insert, and update never
    // writes it.
    MAP.addMapping(new DbIdMapping(WorkContextDef.ID, WorkContext.DATA_TYPE, "pk1",
                                   DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // work_ctx has no other data column, so this placeholder gives insert and update a column to
    // set.
    MAP.addMapping(new DbStringMapping(WorkContextDef.DUMMY_COL, "dummy_col",
                                       DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

  /**
   * The closure table holds one row for each ancestor and descendant pair. For example, A above B
   * above C gives (A,B,1), (B,C,1) and (A,C,2).
   */
  private static final DbObjectMap CLOSURE_MAP = new TransativeClosureMappingFactory(WorkContext.DATA_TYPE)
      .buildMapping(new ReflectionObjectMap(WorkContext.class, "x_work_ctx"));

  public static DbObjectMap getMap()
  {
    return MAP;
  }

  public static DbObjectMap getClosureMap()
  {
    return CLOSURE_MAP;
  }
}
