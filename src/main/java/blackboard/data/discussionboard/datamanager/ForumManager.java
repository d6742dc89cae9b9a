/*
 * Declares the forum operations. They save, update, load and delete forums singly or by conference
 * or course, and load a conference's forums with a user's status. They read and write forum
 * properties as string key/value pairs, reposition forums, and set admin or blocked users by
 * username. They also check group membership, copy a forum into a conference, load message tags
 * and send subscription mail for a reply. Only getGroupId, both isUserInGroup overloads,
 * loadForumMessageTags and sendSubscriptionEmails declare no checked exceptions.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.ForumProperties;
import blackboard.data.discussionboard.Message;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.tagging.Tag;
import java.util.List;

/**
 * The forum service; ForumManagerImpl implements it.
 */
public interface ForumManager
{
  public void save(Forum forum) throws PersistenceException, ValidationException;
  public void delete(Forum forum) throws PersistenceException;
  public void deleteById(Id forumId) throws PersistenceException, KeyNotFoundException;
  public void deleteByConferenceId (Id conferenceId) throws PersistenceException, KeyNotFoundException;
  public void update(Forum forum) throws PersistenceException, ValidationException;
  public List<Forum> loadByConferenceId(Id conferenceId) throws PersistenceException, KeyNotFoundException;
  public List<Forum> loadByCourseId(Id courseId) throws PersistenceException, KeyNotFoundException;
  public Forum loadById(Id forumId) throws PersistenceException, KeyNotFoundException;
  /**
   * The boolean picks whether the named users gain or lose admin rights. setBlockUsersByUsernames
   * uses its flag the same way for blocking.
   */
  public void setForumAdminByUsernames(Id forumId, String[] usernames, boolean isAdmin) throws PersistenceException, KeyNotFoundException, ValidationException;
  public void setBlockUsersByUsernames(Id forumId, String[] usernames, boolean isBlock) throws PersistenceException, KeyNotFoundException, ValidationException;
  public List<Forum> loadWithStatusByConferenceId(Id conferenceId, Id userId) throws PersistenceException, KeyNotFoundException;
  public ForumProperties loadPropertiesById(Id forumId) throws PersistenceException, KeyNotFoundException;
  public void saveProperties(ForumProperties fp) throws PersistenceException, ValidationException;
  /**
   * Properties are plain strings keyed by name per forum.
   */
  public void setForumProperty(String key, String value, Id forumId) throws PersistenceException, ValidationException;
  public String getForumProperty(String key, Id forumId) throws PersistenceException;
  /**
   * Returns a Boolean object rather than a primitive, so auto-unboxing a null result throws
   * NullPointerException.
   */
  public Boolean getForumPropertyBoolean(String key, Id forumId) throws PersistenceException;
  public void reposition(Id forumId, int position) throws PersistenceException, KeyNotFoundException;
  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f) throws PersistenceException;
  /**
   * The second overload also takes a Conference alongside the forum.
   */
  public ConferenceOwner.OwnerType getConferenceOwnerType(Forum f, Conference c) throws PersistenceException;
  public Id getGroupId(Forum f);
  public boolean isUserInGroup(Forum f, CourseMembership cm);
  /**
   * Membership can be checked from a forum and a CourseMembership, or from a group id and a user
   * id.
   */
  public boolean isUserInGroup(Id groupId, Id userId);
  public Id copy(Id s_forum_id, Id t_conference_id, boolean ifCopyAll, boolean copyAlignments, String session_id, String forum_name) throws PersistenceException;
  /**
   * Returns a list of Conference objects, not counts, for the given forum and thread ids.
   */
  public List<Conference> loadMessageCount(Id forum_id, Id thread_id) throws PersistenceException;
  public List<Tag> loadForumMessageTags(Id forumId);
  public void sendSubscriptionEmails(String emailUrl, Message replyMessage, Forum forum);
}
