/*
 * Loader contract for WorkContext records that adds to the load-all loader a lookup of the work
 * context tied to one context-aware entity, whose table the caller describes with a DbObjectMap.
 */
package blackboard.platform.workctx.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.workctx.WorkContext;

import java.sql.Connection;

public interface WorkContextDbLoader extends LoadAllIdentifiableDbLoader<WorkContext>
{

  public static final String TYPE = "WorkContextDbLoader";

  /**
   * Factory instance created from this interface and TYPE, used to obtain the loader.
   */
  public static final DbLoaderFactory<WorkContextDbLoader> Default = DbLoaderFactory.newInstance(WorkContextDbLoader.class, TYPE);

  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap contextAwareServiceDbObjectMap, Id entityId) throws PersistenceException;

  /**
   * Same lookup, run on a connection the caller supplies.
   */
  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap contextAwareServiceDbObjectMap, Id entityId, Connection connection) throws PersistenceException;

}
