/*
 * Declares loading of course brands, by id or all at once, with or without the caller's
 * Connection, and Default.getInstance returns the loader the manager gives for TYPE. It extends
 * CachingLoader rather than Loader, unlike most loaders in this package.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.CourseBranding;
import java.sql.Connection;
import java.util.List;

/**
 * Loads course brands.
 */
public interface CourseBrandingDbLoader extends CachingLoader
{
  public static final String TYPE = "CourseBrandingDbLoader";

  CourseBranding loadById(Id id) throws KeyNotFoundException, PersistenceException;
  CourseBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * loadAll also declares KeyNotFoundException, so callers must handle that exception even though
   * the method returns a list.
   */
  List<CourseBranding> loadAll() throws KeyNotFoundException, PersistenceException;
  List<CourseBranding> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static CourseBrandingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseBrandingDbLoader) pm.getLoader(TYPE);
    }
  }
}
