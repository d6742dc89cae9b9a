/*
 * Reads work contexts through the shared work_ctx map: either every row, or the one context tied
 * to an entity stored in some other mapped table. The entity lookup builds a single-object join.
 * The entity's table, aliased e, is inner-joined to work_ctx, aliased w, on the entity's
 * workContextId equal to the context key, then filtered to the entity's id. Each overload without
 * a Connection passes null to the overload that takes one.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.WorkContextAwareDef;
import blackboard.platform.workctx.WorkContextDef;
import blackboard.platform.workctx.service.WorkContextDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loads WorkContext rows from the work_ctx table; the context of an entity is found through the
 * entity's map, joined on its workContextId.
 */
public class WorkContextDbLoaderImpl extends DefaultIdentifiableDbLoader<WorkContext> implements WorkContextDbLoader
{
  public WorkContextDbLoaderImpl()
  {
    super(WorkContextDbMap.getMap());
  }

  @Override
  public List<WorkContext> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<WorkContext> loadAll(Connection con) throws PersistenceException
  {
    return loadList(new SimpleSelectQuery(getMap()), con);
  }

  @Override
  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap contextAwareServiceDbObjectMap, Id entityId)
      throws PersistenceException
  {
    return loadByWorkContextAwareEntityId(contextAwareServiceDbObjectMap, entityId, null);
  }

  @Override
  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap contextAwareServiceDbObjectMap, Id entityId,
                                                    Connection connection) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), "w");
    // Marks the query as one that yields a single WorkContext, matching the loadObject call below.
    query.setSingleObject(true);
    // Because the join is inner, an entity whose workContextId matches no work_ctx key yields no
    // row.
    SimpleJoinQuery.Join entity = query.addJoin(SimpleJoinQuery.JoinType.Inner, contextAwareServiceDbObjectMap, "e",
                                                WorkContextAwareDef.WORK_CONTEXT_ID, WorkContextDef.ID, false);
    // The filter is on the joined entity's key, not on w, so the caller's map decides which table
    // entityId belongs to.
    entity.getCriteria().add(entity.getCriteria().equal(WorkContextAwareDef.ID, entityId));
    return loadObject(query, connection);
  }
}
