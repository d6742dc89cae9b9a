/*
 * Declares writes on module placements in layouts: saving a ModuleLayout, marking a placement
 * minimized or maximized, and deleting by module and layout id or by module and layout-family id.
 * Each operation has a twin that takes a Connection, and Default.getInstance returns the
 * implementation registered under TYPE with the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleLayout;
import java.sql.Connection;

/**
 * Saves, minimizes and removes modules on layouts.
 */
public interface ModuleLayoutDbPersister extends Persister
{
  public static final String TYPE = "ModuleLayoutDbPersister";

  void persist(ModuleLayout target) throws ValidationException, PersistenceException;
  void persist(ModuleLayout target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Arguments are module id first, then layout id, the reverse of
   * ModuleLayoutDbLoader.loadByLayoutIdAndModuleId; swapping them still compiles because both are
   * Id.
   */
  void minimizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  void minimizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  void maximizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  void maximizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  void deleteByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException;
  void deleteByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException;
  /**
   * Only the layout-family delete declares KeyNotFoundException; the minimize, maximize and other
   * delete methods declare PersistenceException alone.
   */
  void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId) throws KeyNotFoundException, PersistenceException;
  void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ModuleLayoutDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleLayoutDbPersister) pm.getPersister(TYPE);
    }
  }
}
