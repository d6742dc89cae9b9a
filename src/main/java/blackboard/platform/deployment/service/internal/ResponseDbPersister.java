/*
 * Persister contract for Response records, where each write or delete runs on a JDBC Connection
 * supplied by the caller. Default obtains an implementation from DbPersisterFactory by interface
 * class and the TYPE name.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.deployment.Response;

import java.sql.Connection;

/**
 * Persister interface for Response.
 */
public interface ResponseDbPersister
    extends Persister
{
  public static final String TYPE = "ResponseDbPersister";

  public static final DbPersisterFactory<ResponseDbPersister> Default =
      DbPersisterFactory.newInstance(ResponseDbPersister.class, TYPE);

  /**
   * Can throw ValidationException as well as PersistenceException, so callers handle both checked
   * exceptions.
   */
  public void persist(Response response, Connection connection) throws ValidationException,
      PersistenceException;

  public void deleteById(Id responseId, Connection connection) throws PersistenceException;

  /**
   * Unlike deleteById, this is keyed by deployment id rather than response id.
   */
  void deleteUnusedResponses(Id deploymentId, Connection connection) throws PersistenceException;
}
