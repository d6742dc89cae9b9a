/*
 * Declares saving and deleting of PortalBranding records, each with a Connection-taking twin, plus
 * notifyCache. Default.getInstance fetches the implementation registered under TYPE with the
 * database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalBranding;
import java.sql.Connection;

/**
 * Saves and deletes brands of virtual hosts.
 */
public interface PortalBrandingDbPersister extends Persister
{
  public static final String TYPE = "PortalBrandingDbPersister";

  void persist(PortalBranding target) throws ValidationException, PersistenceException;
  void persist(PortalBranding target, Connection con) throws ValidationException, PersistenceException;
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Separate from persist and deleteById and takes no arguments, so whatever it notifies cannot be
   * told which brand changed.
   */
  void notifyCache() throws PersistenceException;

  public static final class Default
  {
    public static PortalBrandingDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalBrandingDbPersister) pm.getPersister(TYPE);
    }
  }
}
