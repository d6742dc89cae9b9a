/*
 * Keeps each user's per-forum settings, mainly the forum role, by passing saves and loads to the
 * discussion-board settings loader and persister singletons. The role map is built from the full
 * list for a forum. The update method loads the stored settings for one user and forum, decides
 * whether to insert, update or do nothing, and saves only in the first two cases.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.discussionboard.datamanager.UserForumSettingsManagerEx;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.discussionboard.UserForumSettingsDbPersister;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserForumSettingsManagerImpl implements UserForumSettingsManagerEx
{
  public void save(UserForumSettings ufs) throws PersistenceException, ValidationException
  {
    UserForumSettingsDbPersister.Default.getInstance().persist(ufs);
  }

  public List<UserForumSettings> loadAllByForumId(Id forum_id) throws PersistenceException
  {
    return UserForumSettingsDbLoader.Default.getInstance().loadByForumId(forum_id);
  }

  public Map<String, UserForumSettings.ForumRole> loadForumRoleHashByForumId(Id forum_id) throws PersistenceException
  {
    Map<String, UserForumSettings.ForumRole> map = new HashMap<String, UserForumSettings.ForumRole>();
    List<UserForumSettings> list = loadAllByForumId(forum_id);

    // Each row maps its user's user name to that row's forum role; if two rows share a user name,
    // the one later in the list wins.
    for (UserForumSettings ufs : list)
    {
      map.put(ufs.getUser().getUserName(), ufs.getForumRole());
    }

    return map;
  }

  public UserForumSettings loadByForumAndUserId(Id forum_id, Id user_id) throws KeyNotFoundException, PersistenceException
  {
    return UserForumSettingsDbLoader.Default.getInstance().loadByForumIdAndUserId(forum_id, user_id);
  }


  public Status update(Id user_id, Id forum_id, UserForumSettings.ForumRole newForumRole) throws PersistenceException, ValidationException
  {
    // Starts as Update; a missing row turns it into Insert, and an unchanged role turns it into
    // None.
    Status stat = Status.Update;
    UserForumSettings ufs = null;
    UserForumSettingsManagerImpl ufsMgrImpl = new UserForumSettingsManagerImpl();
    try
    {
      ufs = ufsMgrImpl.loadByForumAndUserId(forum_id, user_id);
    }
    catch (KeyNotFoundException e)
    {
      // No stored settings exist for this forum and user, so a new object is filled in below and
      // saved as an insert.
      ufs = new UserForumSettings();
      stat = Status.Insert;
    }

    if (!stat.equals(Status.Insert))
    {
      UserForumSettings.ForumRole oldRole = ufs.getForumRole();
      // The stored role already matches the new one, so nothing is written and the caller gets
      // None.
      if (oldRole.equals(newForumRole))
        stat = Status.None;
    }

    // For example, a stored role that differs from the new one leaves the status as Update, and
    // the loaded object is saved with the new role.
    if (stat.equals(Status.Insert) || stat.equals(Status.Update))
    {
      ufs.setUserId(user_id);
      ufs.setForumId(forum_id);
      ufs.setForumRole(newForumRole);
      ufsMgrImpl.save(ufs);
    }

    return stat;
  }
}
