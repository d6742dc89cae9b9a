/*
 * Declares saving and deleting of content links, each with and without a connection, plus an init
 * that receives the persistence manager and application version. Default returns the persister
 * registered under TYPE.
 */
package blackboard.persist.content;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.content.Link;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface LinkDbPersister extends Persister
{
  public static final String TYPE = "LinkDbPersister";

  /**
   * Gives the implementation its persistence manager and application version.
   */
  void init(BbPersistenceManager pm, AppVersion appVersion);

  void persist(Link target) throws ValidationException, PersistenceException;

  void persist(Link target, Connection con) throws ValidationException, PersistenceException;

  /**
   * Declares KeyNotFoundException, the exception for an id with no stored link.
   */
  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static LinkDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LinkDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
