/*
 * Declares lookups of tab sponsorships by id, by tab id, or by area string, each with a
 * Connection-taking twin, through a CachingLoader. Default.getInstance returns the implementation
 * registered under TYPE with the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.base.BbList;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Sponsorship;
import java.sql.Connection;
import java.util.List;

/**
 * Loads the sponsorships of tabs.
 */
public interface SponsorshipDbLoader extends CachingLoader
{
  public static final String TYPE = "SponsorshipDbLoader";

  Sponsorship loadById(Id id) throws KeyNotFoundException, PersistenceException;
  Sponsorship loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declared as BbList, whereas loadByArea declares java.util.List; switching a caller from one
   * lookup to the other can change the variable type it needs.
   */
  BbList<Sponsorship> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException;
  BbList<Sponsorship> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  List<Sponsorship> loadByArea(String area) throws KeyNotFoundException, PersistenceException;
  List<Sponsorship> loadByArea(String area, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static SponsorshipDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (SponsorshipDbLoader) pm.getLoader(TYPE);
    }
  }
}
