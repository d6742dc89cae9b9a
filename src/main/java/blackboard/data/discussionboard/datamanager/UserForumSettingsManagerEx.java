/*
 * Declares per-user forum settings. It saves one settings object, loads all of a forum's or one
 * user's, and loads a forum's roles as a map keyed by String. It also updates a user's role in a
 * forum and reports the result as a Status.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.util.List;
import java.util.Map;

/**
 * Per-user forum settings (forum role); UserForumSettingsManagerImpl implements it.
 */
public interface UserForumSettingsManagerEx
{
  /**
   * What update() did with the user's settings row.
   */
  public enum Status
  {
    Insert, Update, None
  }

  public void save(UserForumSettings ufs) throws PersistenceException, ValidationException;
  public List<UserForumSettings> loadAllByForumId(Id forum_id) throws PersistenceException;
  public Map<String, UserForumSettings.ForumRole> loadForumRoleHashByForumId(Id forum_id) throws PersistenceException;
  /**
   * Alone among the loads here, this one also declares KeyNotFoundException.
   */
  public UserForumSettings loadByForumAndUserId(Id forum_id, Id user_id) throws KeyNotFoundException, PersistenceException;
  public Status update(Id user_id, Id forum_id, UserForumSettings.ForumRole newForumRole) throws PersistenceException, ValidationException;
}
