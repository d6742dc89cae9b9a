/*
 * Declares staff information operations that each run on a Connection the caller supplies: loading
 * by id, by parent or by course top folder, persisting, repositioning and removal.
 */
package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.ConcurrentModificationException;
import java.util.List;

public interface StaffInfoManager
{
  public StaffInfo loadById(Id id, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  public void persist(StaffInfo staffInfo, Connection connection)
      throws ValidationException, PersistenceException;

  public List<StaffInfo> loadByParentId(Id parentId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  public List<StaffInfo> loadTopFolder(Id courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns only the id of the course's top folder, while loadTopFolder returns a list of
   * StaffInfo.
   */
  public Id loadTopFolderId(Id courseId, Connection connection)
      throws KeyNotFoundException, PersistenceException;

  /**
   * The meaning and range of direction are left to implementations, and the declared Exception
   * lets any failure through.
   */
  public void reposition(Id staffInfoId, int direction, Connection connection)
      throws ConcurrentModificationException, Exception;

  public void remove(Id staffInfoId, Connection connection)
      throws PersistenceException;

}
