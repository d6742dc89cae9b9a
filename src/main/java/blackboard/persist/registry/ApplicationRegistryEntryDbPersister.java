/*
 * Declares writes of per-application registry entries: save, delete by Id, and delete by key plus
 * application, each with and without a caller's Connection. Default is the DbPersisterFactory for
 * the implementation bound under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.ApplicationRegistryEntry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import java.sql.Connection;

/**
 * Persister of ApplicationRegistryEntry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface ApplicationRegistryEntryDbPersister extends Persister
{
  public static final String TYPE = "ApplicationRegistryEntryDbPersister";

  /**
   * Created once, when the interface initializes, from the interface class and TYPE.
   */
  public static final DbPersisterFactory<ApplicationRegistryEntryDbPersister> Default = DbPersisterFactory.newInstance(ApplicationRegistryEntryDbPersister.class, TYPE);

  public void persist(ApplicationRegistryEntry target) throws ValidationException, PersistenceException;
  public void persist(ApplicationRegistryEntry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deleting by key also needs the application, the same pair loadByKeyAndApplication uses on the
   * loader; the application is passed as a String.
   */
  public void deleteByKeyAndApplication(String strKey, String iApplication) throws KeyNotFoundException, PersistenceException;
  public void deleteByKeyAndApplication(String strKey, String iApplication, Connection con) throws KeyNotFoundException, PersistenceException;
}
