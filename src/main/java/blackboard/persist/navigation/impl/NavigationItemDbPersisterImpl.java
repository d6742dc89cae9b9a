/*
 * Saves and deletes navigation items through NavigationItemDbMap.MAP. After each write it asks the
 * persistence manager to refresh the loader registered as "NavigationItemDbLoader", the same name
 * the navigation item loader uses for its cache keys. The one-argument forms pass a null
 * Connection through to the two-argument forms.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.NavigationItemDbPersister;

import java.sql.Connection;

public class NavigationItemDbPersisterImpl extends NewBaseDbPersister<NavigationItem> implements NavigationItemDbPersister
{
	public void persist(NavigationItem target) throws ValidationException, PersistenceException
	{
		persist(target, null);
	}

	public void persist(NavigationItem target, Connection con) throws ValidationException, PersistenceException {
        super.doPersist(NavigationItemDbMap.MAP, target, con);
        // This runs only if doPersist returns normally; when it throws, the cached items are left
        // as they were.
        notifyCache();
  }

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
	{
		deleteById(id, null);
	}

	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
		DeleteProcedureQuery query = new DeleteProcedureQuery(NavigationItemDbMap.MAP);
		// The delete query takes the item's id under the mapped "id" property.
		query.addParameter("id", id);

		super.runQuery(query, con);
		notifyCache();
	}

	private void notifyCache() throws PersistenceException {
	    _pm.refreshLoader("NavigationItemDbLoader");
	}

}
