/*
 * Declares saving of layout families, alone or on the caller's Connection, and supplies the
 * persister via Default.getInstance.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamily;
import java.sql.Connection;

/**
 * Saves layout families.
 */
public interface LayoutFamilyDbPersister extends Persister
{
  public static final String TYPE = "LayoutFamilyDbPersister";

  /**
   * Only saving is declared here; ValidationException is listed for a family that fails
   * validation.
   */
  void persist(LayoutFamily target) throws ValidationException, PersistenceException;
  void persist(LayoutFamily target, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static LayoutFamilyDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast to this interface fails with ClassCastException if the manager returns something
      // else for TYPE.
      return (LayoutFamilyDbPersister) pm.getPersister(TYPE);
    }
  }
}
