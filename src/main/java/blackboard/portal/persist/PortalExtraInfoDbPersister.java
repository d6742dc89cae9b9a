/*
 * Declares saving of PortalExtraInfo records, with a Connection-taking overload, and
 * Default.getInstance returns the persister registered under TYPE with the database persistence
 * manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalExtraInfo;
import java.sql.Connection;

/**
 * Saves module settings of portal viewers.
 */
public interface PortalExtraInfoDbPersister extends Persister
{
  public static final String TYPE = "PortalExtraInfoDbPersister";

  void persist(PortalExtraInfo target) throws ValidationException, PersistenceException;
  /**
   * Both overloads declare ValidationException as well as PersistenceException, so callers of
   * either form handle both.
   */
  void persist(PortalExtraInfo target, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static PortalExtraInfoDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalExtraInfoDbPersister) pm.getPersister(TYPE);
    }
  }
}
