/*
 * Saves and deletes application labels using ApplicationLabelDbMap. Saving goes through the base
 * persister's doPersist with that map. Deleting builds a DeleteProcedureQuery keyed by the "id"
 * property and runs it. As in the loader, each overload without a Connection forwards null for it.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.ApplicationLabel;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.ApplicationLabelDbPersister;

import java.sql.Connection;

public class ApplicationLabelDbPersisterImpl extends NewBaseDbPersister<ApplicationLabel> implements ApplicationLabelDbPersister
{
  public void persist(ApplicationLabel target)
  	throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(ApplicationLabel target, Connection con)
  	throws ValidationException, PersistenceException
  {
    super.doPersist(ApplicationLabelDbMap.MAP, target, con);
  }

  public void deleteById(Id id)
  	throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con)
  	throws KeyNotFoundException, PersistenceException
  {

    DeleteProcedureQuery query = new DeleteProcedureQuery(ApplicationLabelDbMap.MAP);
    // The parameter name "id" has to match the mapped property in ApplicationLabelDbMap.
    query.addParameter("id", id);

    super.runQuery(query, con);
  }
}
