/*
 * Declares saving of tab sponsorships, with and without a caller-supplied Connection, and
 * Default.getInstance fetches the registered persister by TYPE from the database persistence
 * manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Sponsorship;
import java.sql.Connection;

/**
 * Saves sponsorships of tabs.
 */
public interface SponsorshipDbPersister extends Persister
{
  public static final String TYPE = "SponsorshipDbPersister";

  void persist(Sponsorship target) throws ValidationException, PersistenceException;
  /**
   * Persists a single Sponsorship; both forms declare ValidationException besides
   * PersistenceException.
   */
  void persist(Sponsorship target, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static SponsorshipDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Resolved on every call through the factory; Default keeps no instance of its own.
      return (SponsorshipDbPersister) pm.getPersister(TYPE);
    }
  }
}
