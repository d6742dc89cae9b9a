/*
 * Declares persist and deleteById for Entitlement records, each paired with an overload taking a
 * java.sql.Connection supplied by the caller.
 */
package blackboard.platform.security.persist;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.security.Entitlement;

import java.sql.Connection;

public interface EntitlementDbPersister extends Persister
{
  public static final String TYPE = "EntitlementDbPersister";
  public static final DbPersisterFactory<EntitlementDbPersister> Default = DbPersisterFactory.newInstance(EntitlementDbPersister.class,TYPE);

  /**
   * persist declares ValidationException besides PersistenceException, and deleteById declares
   * KeyNotFoundException, so each can be caught apart from other storage failures.
   */
  void persist(Entitlement entitlement) throws ValidationException, PersistenceException;

  void persist(Entitlement entitlement, Connection conn) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;

}
