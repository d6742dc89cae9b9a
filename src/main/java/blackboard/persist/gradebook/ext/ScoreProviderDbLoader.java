/*
 * Declares lookups for score providers: by id, by a string handle, and the list of providers that
 * are the actions of a given provider. Each lookup also has an overload that takes a JDBC
 * Connection. The Default factory registered under TYPE supplies the implementation.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.ScoreProvider;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface ScoreProviderDbLoader
  extends Loader
{
  public static final String TYPE = "ScoreProviderDbLoader";
  public static final DbLoaderFactory<ScoreProviderDbLoader> Default = DbLoaderFactory.newInstance(ScoreProviderDbLoader.class, TYPE);

  public abstract ScoreProvider loadById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract ScoreProvider loadById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Finds a provider by its handle string instead of its database id.
   */
  public abstract ScoreProvider loadByHandle(String paramString)
    throws KeyNotFoundException, PersistenceException;

  public abstract ScoreProvider loadByHandle(String paramString, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a whole ScoreProvider rather than an Id, and returns its actions as a list of
   * ScoreProvider objects.
   */
  public abstract List<ScoreProvider> loadScoreProviderActions(ScoreProvider paramScoreProvider)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<ScoreProvider> loadScoreProviderActions(ScoreProvider paramScoreProvider, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}
