/*
 * Writes and removes Instructions rows, and each operation builds its query from InstructionsDbMap
 * and runs it on the given connection. Every single-argument overload delegates with a null
 * connection. During a form flush, FormUtil deletes instructions one at a time by id, before it
 * deletes their step.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.service.InstructionsDbPersister;

import java.sql.Connection;

public class InstructionsDbPersisterImpl extends NewBaseDbPersister<Instructions> implements InstructionsDbPersister
{
  public InstructionsDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    runQuery(new DeleteByIdQuery(InstructionsDbMap.MAP, "id", id), con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @Override
  public void deleteByStepId(Id stepId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Removes every Instructions row of one step in a single statement, matched through the StepId
    // mapping on step_pk1.
    runQuery(new DeleteByIdQuery(InstructionsDbMap.MAP, "StepId", stepId), con);
  }

  @Override
  public void deleteByStepId(Id stepId) throws KeyNotFoundException, PersistenceException
  {
    deleteByStepId(stepId, null);
  }

  @Override
  public void persist(Instructions instructions, Connection con) throws ValidationException, PersistenceException
  {
    // Callers such as FormUtil set StepId before this call, and they first reset the id to unset
    // when the children were flushed or copied.
    doPersist(InstructionsDbMap.MAP, instructions, con);
  }

  @Override
  public void persist(Instructions instructions) throws ValidationException, PersistenceException
  {
    persist(instructions, null);
  }
}
