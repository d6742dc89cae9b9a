/*
 * Declares lookups of layout families, either by their own id or by the id of their tab, each with
 * and without the caller's Connection. Default.getInstance returns the loader the manager gives
 * for TYPE.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.LayoutFamily;
import java.sql.Connection;

/**
 * Loads the layout family of a tab.
 */
public interface LayoutFamilyDbLoader extends Loader
{
  public static final String TYPE = "LayoutFamilyDbLoader";

  LayoutFamily loadById(Id id) throws KeyNotFoundException, PersistenceException;
  LayoutFamily loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes a tab id and returns one family, not a list, and declares KeyNotFoundException for a tab
   * that has no family.
   */
  LayoutFamily loadByTabId(Id tabId) throws KeyNotFoundException, PersistenceException;
  LayoutFamily loadByTabId(Id tabId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static LayoutFamilyDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LayoutFamilyDbLoader) pm.getLoader(TYPE);
    }
  }
}
