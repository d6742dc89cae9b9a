/*
 * Declares read access to DesignTemplateCourseToc records by Id or by template UID, each with and
 * without a caller-supplied JDBC Connection. The implementation is fetched from the database
 * persistence manager under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface DesignTemplateCourseTocDbLoader extends Loader
{
  public static final String TYPE = "DesignTemplateCourseTocDbLoader";

  DesignTemplateCourseToc loadById(Id id) throws KeyNotFoundException, PersistenceException;

  DesignTemplateCourseToc loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * A template UID is a String, not an Id, and yields a list of entries. DesignTemplateDbLoader
   * uses the same key to return a single template.
   */
  List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid) throws KeyNotFoundException, PersistenceException;

  List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static DesignTemplateCourseTocDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Looked up afresh on every call.
      return (DesignTemplateCourseTocDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
