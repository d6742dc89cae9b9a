/*
 * Declares how the ExternalLink entries of one tab are read as a List, with and without a caller's
 * Connection, plus the cache hooks of CachingLoader. Default.getInstance fetches the
 * implementation bound under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.content.ExternalLink;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface TabLinkDbLoader extends CachingLoader
{
  public static final String TYPE = "TabLinkDbLoader";

  /**
   * The Id is the tab's Id, and the result is a List of ExternalLink rather than a tab-specific
   * type.
   */
  List<ExternalLink> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException;

  List<ExternalLink> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  void refreshCache();

  String getCacheFileName();

  public static final class Default
  {
    public static TabLinkDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast fails with ClassCastException if the loader bound under TYPE is of another type.
      return (TabLinkDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
