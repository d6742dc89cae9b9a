/*
 * Saves and deletes Step rows by running queries built from StepDbMap. There is no delete by form
 * here, so FormUtil first removes each step's instructions and fields and then calls deleteById
 * for the step itself.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.StepDbPersister;

import java.sql.Connection;

public class StepDbPersisterImpl extends NewBaseDbPersister<Step> implements StepDbPersister
{
  public StepDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    runQuery(new DeleteByIdQuery(StepDbMap.MAP, "id", id), con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void persist(Step step, Connection con) throws ValidationException, PersistenceException
  {
    // FormUtil sets FormId before this call, and when copying or after a flush it first resets the
    // step id to unset.
    doPersist(StepDbMap.MAP, step, con);
  }

  @Override
  public void persist(Step step) throws ValidationException, PersistenceException
  {
    persist(step, null);
  }
}
