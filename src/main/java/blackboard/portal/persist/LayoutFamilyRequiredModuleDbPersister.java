/*
 * Declares saving the records that mark a module as required in a layout family, with and without
 * a caller-supplied Connection. Default.getInstance returns the persister the manager gives for
 * TYPE.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import java.sql.Connection;

/**
 * Saves the modules a layout family requires.
 */
public interface LayoutFamilyRequiredModuleDbPersister extends Persister
{
  /**
   * This is the key the persistence manager is asked for, and it matches the interface name.
   */
  public static final String TYPE = "LayoutFamilyRequiredModuleDbPersister";

  /**
   * No delete is declared, so this interface only saves these records.
   */
  void persist(LayoutFamilyRequiredModule target) throws ValidationException, PersistenceException;
  void persist(LayoutFamilyRequiredModule target, Connection con) throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static LayoutFamilyRequiredModuleDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyRequiredModuleDbPersister) pm.getPersister(TYPE);
    }
  }
}
