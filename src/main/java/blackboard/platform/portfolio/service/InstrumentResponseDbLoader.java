/*
 * Declares a persistence loader that finds the Deployment an instrument response belongs to;
 * implementations are obtained through the shared Default factory under the TYPE key.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;

import java.sql.Connection;

/**
 * The DB Loader interface for a InstrumentResponse
 */
public interface InstrumentResponseDbLoader
  extends Loader
{
  /**
   * InstrumentResponseDbLoaderEx reuses this same key when it builds its own factory.
   */
  public static final String TYPE = "InstrumentResponseDbLoader";
  static final DbLoaderFactory<InstrumentResponseDbLoader> Default =
      DbLoaderFactory.newInstance( InstrumentResponseDbLoader.class, TYPE );

  public Deployment loadDeploymentForResponse(Id responseId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Does the same lookup as the one-argument form, but on a Connection passed in by the caller.
   */
  public Deployment loadDeploymentForResponse(Id responseId,Connection conn)
      throws KeyNotFoundException, PersistenceException;
}
