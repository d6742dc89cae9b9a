/*
 * Declares saving and deleting portal roles in the database, each with an overload taking a
 * caller-supplied Connection. The nested Default class fetches the implementation registered under
 * TYPE from the persistence manager.
 */
package blackboard.persist.role;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface PortalRoleDbPersister extends Persister
{
  void persist(PortalRole role) throws ValidationException, PersistenceException;

  void persist(PortalRole role, Connection connection) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;

  /**
   * Registration name used by getInstance to fetch the persister.
   */
  final static String TYPE = "PortalRoleDbPersister";

  public static final class Default
  {
    public static PortalRoleDbPersister getInstance()
        throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if something other than a PortalRoleDbPersister is
      // registered under TYPE.
      return ((PortalRoleDbPersister) pm.getPersister(TYPE));
    }
  }
}
