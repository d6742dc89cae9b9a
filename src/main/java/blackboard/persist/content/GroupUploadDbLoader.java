/*
 * Declares loading of a course's group uploads on a given connection. Default returns the loader
 * registered under TYPE.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.GroupUpload;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface GroupUploadDbLoader extends Loader
{
  public static final String TYPE = "GroupUploadDbLoader";

  BbList<GroupUpload> loadByCourseId(Id courseId, Connection con) throws PersistenceException;

  public static final class Default
  {
    public static GroupUploadDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Asks the database persistence manager for the loader named TYPE on every call and casts
      // it. If something of another type is registered under that name, the cast fails with
      // ClassCastException.
      return (GroupUploadDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
