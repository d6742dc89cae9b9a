/*
 * Declares read access to a single DesignTemplate by Id or by template UID, each with and without
 * a caller-supplied JDBC Connection. The implementation is fetched from the database persistence
 * manager under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface DesignTemplateDbLoader extends Loader
{
  public static final String TYPE = "DesignTemplateDbLoader";

  DesignTemplate loadById(Id id) throws KeyNotFoundException, PersistenceException;

  DesignTemplate loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Returns one template per String UID, where DesignTemplateCourseTocDbLoader returns the list of
   * entries for the same UID.
   */
  DesignTemplate loadByTemplateUid(String templateUid) throws KeyNotFoundException, PersistenceException;

  DesignTemplate loadByTemplateUid( String templateUid, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static DesignTemplateDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // A fresh lookup runs on each call.
      return (DesignTemplateDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
