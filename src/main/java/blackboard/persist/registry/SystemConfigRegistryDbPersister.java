/*
 * Declares the writes of SystemConfigRegistry records: persist saves a record, and deleteById
 * removes one by id. Each method has an overload that takes a Connection, so the write can run on
 * the caller's own connection. Callers get the implementation from Default, which the factory
 * looks up by the TYPE string.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.security.SecurityUtil;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Persister of SystemConfigRegistry records; the implementation is bound by TYPE in the persistence bindings.
 */
public interface SystemConfigRegistryDbPersister extends Persister
{
  public static final String TYPE = "SystemConfigRegistryDbPersister";

  /**
   * The factory finds the implementation under the TYPE string, so renaming TYPE without changing
   * the binding would break this lookup.
   */
  public static final DbPersisterFactory<SystemConfigRegistryDbPersister> Default = DbPersisterFactory.newInstance(SystemConfigRegistryDbPersister.class, TYPE);

  public void persist(SystemConfigRegistry target) throws ValidationException, PersistenceException;
  public void persist(SystemConfigRegistry target, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
