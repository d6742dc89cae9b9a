/*
 * Reads WorkContextInfo rows from the work_ctx_info map in four ways: by context key, by owner
 * key, all rows, or through a search the caller builds. Each keyed lookup builds a fresh
 * SimpleSelectQuery over the shared map from WorkContextInfoDbMapFactory. A search runs its own
 * query as given. Each overload without a Connection passes null to the overload that takes one.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextInfoDef;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.platform.workctx.service.WorkContextInfoSearch;

import java.sql.Connection;
import java.util.List;

/**
 * Loads WorkContextInfo rows from the work_ctx_info view.
 */
public class WorkContextInfoDbLoaderImpl extends NewBaseDbLoader<WorkContextInfo> implements WorkContextInfoDbLoader
{

  @Override
  public WorkContextInfo loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public WorkContextInfo loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(WorkContextInfoDbMapFactory.getMap());
    // Filters on the context key, pk1 in the view.
    query.addWhere(WorkContextInfoDef.ID, id);
    return loadObject(query, con);
  }

  @Override
  public List<WorkContextInfo> loadAll() throws PersistenceException
  {
    return loadAll(null);
  }

  @Override
  public List<WorkContextInfo> loadAll(Connection con) throws PersistenceException
  {
    return loadList(new SimpleSelectQuery(WorkContextInfoDbMapFactory.getMap()), con);
  }

  @Override
  public WorkContextInfo loadByOwnerId(Id id) throws PersistenceException
  {
    return loadByOwnerId(id, null);
  }

  @Override
  public WorkContextInfo loadByOwnerId(Id id, Connection conn) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(WorkContextInfoDbMapFactory.getMap());
    // Filters on owner_pk1 and loads one object, unlike loadAll and loadBySearch, which return
    // lists.
    query.addWhere(WorkContextInfoDef.OWNER_ID, id);
    return loadObject(query, conn);
  }

  @Override
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search) throws KeyNotFoundException,
      PersistenceException
  {
    return loadBySearch(search, null);
  }

  @Override
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search, Connection c)
      throws KeyNotFoundException, PersistenceException
  {
    // The map and criteria come from the search's own query, not from this class; a null search
    // throws NullPointerException here.
    return loadList(search.getQuery(), c);
  }
}
