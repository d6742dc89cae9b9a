/*
 * Declares lookups of staff information items by id, parent folder or course. It also covers the
 * course's staff information folder and the id of its top folder. Most lookups come with and
 * without a caller's connection, and Default returns the loader registered under TYPE.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface StaffInfoDbLoader extends Loader
{
  public static final String TYPE = "StaffInfoDbLoader";

  StaffInfo loadById(Id id) throws KeyNotFoundException, PersistenceException;

  StaffInfo loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  BbList<StaffInfo> loadByParentId(Id parentId) throws KeyNotFoundException, PersistenceException;

  BbList<StaffInfo> loadByParentId(Id parentId, Connection con) throws KeyNotFoundException, PersistenceException;

  BbList<StaffInfo> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  BbList<StaffInfo> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * The heavy flag appears only on forms that take a connection. These forms declare
   * PersistenceException alone, without KeyNotFoundException.
   */
  BbList<StaffInfo> loadByCourseId(Id courseId, Connection con, boolean heavy) throws PersistenceException;

  StaffInfoFolder loadFolderByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;

  StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  StaffInfoFolder loadFolderByCourseId(Id courseId, Connection con, boolean heavy) throws PersistenceException;

  /**
   * Returns only the top folder's Id, not the folder object that loadFolderByCourseId gives.
   */
  Id lookupTopFolderId(Id courseId) throws KeyNotFoundException, PersistenceException;

  Id lookupTopFolderId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static StaffInfoDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Fetched from the persistence manager and cast on every call.
      return (StaffInfoDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
