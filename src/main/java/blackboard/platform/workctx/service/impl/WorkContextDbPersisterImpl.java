package blackboard.platform.workctx.service.impl;

import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.service.WorkContextDbPersister;

/**
 * Inserts (the database gives the key), updates and deletes work_ctx rows.
 */
public class WorkContextDbPersisterImpl extends DefaultIdentifiableDbPersister<WorkContext> implements WorkContextDbPersister
{
  public WorkContextDbPersisterImpl()
  {
    // The persister shares the loader's map, so a mapping change affects reading and writing
    // alike.
    super(WorkContextDbMap.getMap(), false);
  }
}
