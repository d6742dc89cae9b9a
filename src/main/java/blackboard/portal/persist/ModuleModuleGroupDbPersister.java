/*
 * Declares writes of module-to-group membership records: save one, or delete by record id, by
 * module and group pair, or by module id alone. Each method has a twin taking a Connection, and
 * Default.getInstance fetches the registered persister by TYPE from the database persistence
 * manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.ModuleModuleGroup;
import java.sql.Connection;

/**
 * Saves and deletes memberships of modules in module groups.
 */
public interface ModuleModuleGroupDbPersister extends Persister
{
  public static final String TYPE = "ModuleModuleGroupDbPersister";

  void persist(ModuleModuleGroup target) throws ValidationException, PersistenceException;
  void persist(ModuleModuleGroup target, Connection con) throws ValidationException, PersistenceException;
  void deleteById(Id id) throws PersistenceException;
  void deleteById(Id id, Connection con) throws PersistenceException;
  void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId) throws PersistenceException;
  void deleteByModuleIdAndModuleGroupId(Id modId, Id mgId, Connection con) throws PersistenceException;
  /**
   * Takes only a module id, so it is the delete counterpart of loadByModuleId's list rather than
   * of a single record; none of these deletes declares KeyNotFoundException.
   */
  void deleteByModuleId(Id id) throws PersistenceException;
  void deleteByModuleId(Id id, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static ModuleModuleGroupDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ModuleModuleGroupDbPersister) pm.getPersister(TYPE);
    }
  }
}
