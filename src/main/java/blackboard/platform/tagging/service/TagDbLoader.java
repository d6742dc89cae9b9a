/*
 * Loader contract for Tag records found by their value, with a Default holder that fetches the
 * implementation registered under TYPE from the database persistence manager.
 */
package blackboard.platform.tagging.service;

import java.sql.Connection;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.tagging.Tag;

public interface TagDbLoader extends Loader
{
  public static final String TYPE = "TagDbLoader";

  public Tag loadByTagValue(String value) throws KeyNotFoundException, PersistenceException;

  public Tag loadByTagValue(String value, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static TagDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast succeeds only if the loader registered under TYPE implements this interface.
      return (TagDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
