/*
 * Declares the message operations. They load messages by id, thread, forum or lifecycle,
 * optionally with one user's status, and collect messages by ids, author, thread, forum, tag,
 * unread state or search. They also save messages and attachments, record views and hit counts,
 * and handle returned messages and their explanations. Tags are added to and removed from messages
 * by string. Most collect methods take a loadTags flag. Two methods return a MessageCounts, which
 * gives unread as total minus read: loadMessageCountsByThreadId here and MessageDbLoader's
 * per-conference load. Several methods declare plain Exception instead of the persistence
 * exceptions, so callers must catch broadly.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * The discussion board message service; MessageManagerImpl implements it.
 */
public interface MessageManager
{
  public Message loadById(Id id) throws PersistenceException, KeyNotFoundException;
  public Message loadTopThreadById(Id message_id) throws PersistenceException, KeyNotFoundException;
  public Message loadWithStatus(Id msg_id, Id user_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadByForumIdAndLifecycle(Id id, Message.MessageLifecycle ml) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadUnreadByForum(Id forum_id, Id user_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadAllByForum(Id forum_id) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadAllMessagesByForumIdAndUserId(Id forum_id, Id user_id) throws PersistenceException, KeyNotFoundException;
  /**
   * Returns a TreeMap, so iteration follows the map's String key ordering, not the order of the
   * input list.
   */
  public TreeMap<String, Message> reorderTree(List<Message> msgs);
  public List<Message> loadThreads(Id forum_id) throws PersistenceException, KeyNotFoundException;
  /**
   * loadTags and flagRollup are passed straight through by the caller; the forum and user ids pick
   * the threads and whose status is shown.
   */
  public List<Message> loadThreadsWithStatusByForumIdAndUserId(Id forumId, Id userId, boolean loadTags, boolean flagRollup) throws PersistenceException, KeyNotFoundException;
  public List<Message> loadMessageWithStatusByParentMessageAndUserIds(Id messageId, Id userId) throws PersistenceException, KeyNotFoundException;
  public void save(Message msg) throws ValidationException, PersistenceException, KeyNotFoundException;
  /**
   * A narrower save than save(Message), limited by its name to the lifecycle and thread lock.
   */
  public void saveLifeCycleAndThreadLock(Message msg) throws ValidationException, PersistenceException, KeyNotFoundException;
  public void saveAttachment(Message msg, MessageAttachment msgAttachment) throws ValidationException, PersistenceException, KeyNotFoundException;
  public void removeMessageById(Id id) throws PersistenceException, KeyNotFoundException;
  /**
   * Takes all ids in one String, whereas collectMessagesWithStatusByStringIds takes them as a
   * String array.
   */
  public List<Message> collectMessagesByIds(String ids) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesWithStatusByStringIds(String[] messageIds, Id currentUserInContext, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndForumId(Id authorId, Id userId, Id forumId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByUserIdAndThreadId(Id authorId, Id userId, Id threadId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesWithStatusByThreadId(Id threadId, Id currentUserIdInContext, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  /**
   * Takes a list of thread ids plus the forum id, unlike the single-thread form above.
   */
  public List<Message> collectMessagesWithStatusByThreadIds(List<Id> threadIds, Id forumId, Id currentUserId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectMessagesByThreadId(Id threadId) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectUnreadMessagesByUserIdAndForumId(Id userId, Id forumId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public List<Message> collectUnreadMessagesByUserIdAndThreadId(Id userId, Id threadId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  public MessageAttachment loadAttachment(Id msg_id) throws PersistenceException, KeyNotFoundException;
  public void saveAttachment(MessageAttachment msgAttach) throws ValidationException, PersistenceException, KeyNotFoundException;
  /**
   * Of the two removeAttachment overloads, only this one declares checked exceptions; the
   * course-scoped form declares none.
   */
  public void removeAttachment(Id msgAttach_id) throws PersistenceException, KeyNotFoundException;
  public void removeAttachment(Id course_id, Id msgAttach_id);
  /**
   * Dates and scope level are passed as Strings, and the scope target as an Id.
   */
  public List<Message> collectMessagesBySearch(Id userId, String keyword, String startDate, String endDate, String scopeLevel, Id scopeId, boolean loadTags) throws PersistenceException, KeyNotFoundException;
  /**
   * Declares plain Exception, so the read and total counts come back only if the caller catches
   * it.
   */
  public MessageCounts loadMessageCountsByThreadId(Id msgId, Id userId) throws Exception;
  /**
   * Returns the user's UserMsgState, while recordMessageHitCount returns the Message itself.
   */
  public UserMsgState recordMessageView(Message message, Id userId);
  public Message recordMessageHitCount(Message message) throws Exception;
  public String getParentBody(Message message);
  public Message getReturnMsgByExplanationMsg(Message explanationMsg) throws PersistenceException;
  public boolean isReturnedExplanation(Message msg);
  public Message getExplanationMessage(Id messageId) throws PersistenceException;
  /**
   * Takes the explanation as FormattedText and the User making the return.
   */
  public void createReturnMessage(Message parentMessage, FormattedText explanation, User user) throws PersistenceException, ValidationException;
  public void addTagToMessage(Id messageId, String tag) throws PersistenceException, ValidationException;
  public void addTagToMessages(List<Id> messageIds, String tag) throws PersistenceException, ValidationException;
  public void removeTagFromMessage(Id messageId, String tag) throws PersistenceException, ValidationException;
  public List<Message> collectMessagesByForumIdAndTag(Id forumId, Id userId, Id tagId, boolean loadTags) throws Exception;
  public boolean containsOnlyCalculatedUserNames(Collection<Message> messages);
  /**
   * Returns an array of Ids rather than a named pair, so callers depend on the element order the
   * implementation uses.
   */
  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId) throws PersistenceException;
}
