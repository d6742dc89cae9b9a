/*
 * Loader contract for Response records, where each lookup runs on a JDBC Connection supplied by
 * the caller. The Default field obtains an implementation from DbLoaderFactory by interface class
 * and TYPE name.
 */
package blackboard.platform.deployment.service.internal;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Response;

import java.sql.Connection;
import java.util.List;

/**
 * Loader interface for Response.
 */
public interface ResponseDbLoader extends Loader
{
  static final String TYPE = "ResponseDbLoader";
  /**
   * Interface fields are implicitly public, static and final, so Default is created once when the
   * interface is initialized.
   */
  static final DbLoaderFactory<ResponseDbLoader> Default = DbLoaderFactory.newInstance(ResponseDbLoader.class, TYPE);


  /**
   * Declares KeyNotFoundException for an unknown id, while loadByToken declares only
   * PersistenceException.
   */
  Response loadById(Id responseId, Connection connection) throws KeyNotFoundException,
                                                                 PersistenceException;

  /**
   * Loads the responses for the given source that have the given status.
   */
  List<Response> loadByStatus(Id sourceId, Response.Status status, Connection connection) throws PersistenceException;

  Response loadByToken(String token, Connection connection) throws PersistenceException;
}
