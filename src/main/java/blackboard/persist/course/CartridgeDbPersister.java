/*
 * Declares saving and deleting Cartridge records, each with and without a caller-supplied
 * connection.
 */
package blackboard.persist.course;

import blackboard.data.ValidationException;
import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import blackboard.persist.Persister;

/**
 * The CartridgeDbPersister API, as CartridgeDbPersisterImpl implements it.
 */
public interface CartridgeDbPersister extends Persister
{
  public static final String TYPE = "CartridgeDbPersister";

  /**
   * Saves target; ValidationException covers rejected data and PersistenceException covers storage
   * failures.
   */
  public void persist(Cartridge target) throws ValidationException, PersistenceException;
  public void persist(Cartridge target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Deletes by id; a missing id is reported through KeyNotFoundException.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
