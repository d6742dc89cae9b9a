package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.content.StaffInfoDbPersister;
import blackboard.platform.coursecontent.StaffInfoManager;

import java.sql.Connection;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Staff information of a course: a tree of folders and entries under one top folder per course.
 */
public class StaffInfoManagerImpl implements StaffInfoManager
{
  public StaffInfo loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    return StaffInfoDbLoader.Default.getInstance().loadById(id, connection);
  }

  public void persist(StaffInfo staffInfo, Connection connection) throws ValidationException, PersistenceException
  {
    StaffInfoDbPersister.Default.getInstance().persist(staffInfo, connection);
  }

  public List<StaffInfo> loadByParentId(Id parentId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    return StaffInfoDbLoader.Default.getInstance().loadByParentId(parentId, connection);
  }

  /**
   * The entries directly in the course's top folder.
   */
  public List<StaffInfo> loadTopFolder(Id courseId, Connection connection) throws KeyNotFoundException,
      PersistenceException
  {
    // The top folder id is looked up first, and its children are then loaded.
    return loadByParentId(loadTopFolderId(courseId, connection), connection);
  }

  public Id loadTopFolderId(Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    return StaffInfoDbLoader.Default.getInstance().lookupTopFolderId(courseId, connection);
  }

  /**
   * Moves the entry by direction places among the entries of its folder (negative: up), shifting
   * the entries in between. A move past either end stops at that end.
   */
  public void reposition(Id staffInfoId, int direction, Connection connection) throws ConcurrentModificationException,
      Exception
  {
    StaffInfo info = loadById(staffInfoId, connection);
    // The siblings include the entry itself.
    List<StaffInfo> siblings = loadByParentId(info.getParentId(), connection);
    // This stays -1 unless the entry is found among its folder's children.
    int from = -1;
    // There is no break, so if the id appeared twice the last match would win.
    for (int i = 0; i < siblings.size(); i++)
    {
      if (siblings.get(i).getId().equals(staffInfoId))
      {
        from = i;
      }
    }
    if (from < 0)
    {
      // the entry left its folder since it was loaded
      throw new ConcurrentModificationException("Staff information entry moved: " + staffInfoId);
    }
    // The target is clamped to the list. With 5 entries, from 1 with direction -3 gives max(0,
    // min(4, -2)) = 0, and from 3 with direction 4 gives 4.
    int to = Math.max(0, Math.min(siblings.size() - 1, from + direction));
    // The entry is removed first, then inserted. For [A,B,C,D], moving B by +2 gives to 3,
    // [A,C,D], then [A,C,D,B].
    siblings.add(to, siblings.remove(from));
    // Positions become 0 to n-1 in list order.
    for (int i = 0; i < siblings.size(); i++)
    {
      StaffInfo sibling = siblings.get(i);
      // Only entries whose position changed are written. Stored gaps or repeats end up renumbered.
      if (sibling.getPosition() != i)
      {
        sibling.setPosition(i);
        persist(sibling, connection);
      }
    }
  }

  public void remove(Id staffInfoId, Connection connection) throws PersistenceException
  {
    StaffInfoDbPersister.Default.getInstance().deleteById(staffInfoId, connection);
  }
}
