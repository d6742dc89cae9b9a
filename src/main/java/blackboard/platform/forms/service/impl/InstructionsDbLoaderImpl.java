/*
 * Loads Instructions rows through InstructionsDbMap, either one by its id or all rows that belong
 * to one step. Each overload without a connection forwards null to its two-argument form, which
 * builds a SimpleSelectQuery on the map. FormUtil merges the per-step list with the step's fields
 * and sorts them by order, so this loader does no sorting.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.service.InstructionsDbLoader;

import java.sql.Connection;
import java.util.List;

public class InstructionsDbLoaderImpl extends NewBaseDbLoader<Instructions> implements InstructionsDbLoader
{
  @Override
  public Instructions loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public Instructions loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(InstructionsDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  @Override
  public List<Instructions> loadByStepId(Id StepId) throws KeyNotFoundException, PersistenceException
  {
    return loadByStepId(StepId, null);
  }

  /**
   * @param StepId
   * @param con
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Override
  public List<Instructions> loadByStepId(Id StepId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(InstructionsDbMap.MAP);
    // The where key must match the StepId property name in InstructionsDbMap, not a column name;
    // the map binds that property to step_pk1.
    query.addWhere("StepId", StepId);
    return loadList(query, con);
  }

}
