/*
 * Writes and deletes score providers, checking a permission before each database call. Both
 * PersistPermission objects are built once, in the constructor, and reused on every call. persist
 * saves through ScoreProviderDbMap.MAP, and deleteById runs a delete procedure with the id as its
 * parameter. The overloads without a Connection pass null.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.ScoreProvider;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.ScoreProviderDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

  public class ScoreProviderDbPersisterImpl extends NewBaseDbPersister<ScoreProvider> implements ScoreProviderDbPersister
  {
    /**
     * Permission named "ScoreProvider" with the action "persist". It is checked on every save.
     */
    private final PersistPermission _persistPermission;
    /**
     * Permission named "ScoreProvider" with the action "delete". It is checked on every delete.
     */
    private final PersistPermission _deletePermission;

    public ScoreProviderDbPersisterImpl()
    {
      super();
      _persistPermission = new PersistPermission("ScoreProvider", "persist");
      _deletePermission = new PersistPermission("ScoreProvider", "delete");


    }

    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
      // Only delegates to the base class and adds no setup of its own.
      super.init(pm, appVersion);
    }

    @Override
    public void persist(ScoreProvider scoreProvider) throws ValidationException, PersistenceException
    {
      this.persist(scoreProvider, null);
    }

    @Override
    public void persist(ScoreProvider scoreProvider, Connection con) throws ValidationException, PersistenceException
    {
      // The check comes before doPersist, so it runs before anything is written.
      SecurityUtil.checkPermission(_persistPermission);

      super.doPersist(ScoreProviderDbMap.MAP, scoreProvider, con);
    }

    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
      this.deleteById(id, null);
    }

    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
      // The delete permission is checked before the procedure query is built or run.
      SecurityUtil.checkPermission(_deletePermission);

      DeleteProcedureQuery query = new DeleteProcedureQuery(ScoreProviderDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
    }
  }
