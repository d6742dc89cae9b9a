/*
 * Declares the read side for discussion board messages, including per-user status, per-user counts
 * and the ids of neighbouring threads in a forum. Most queries come as a pair, one form taking a
 * java.sql.Connection the caller already holds and one without it. Callers get an implementation
 * through the nested Default.getInstance, which asks the platform persistence service for the
 * loader registered under the same key as TYPE, and then call the query methods on it. The
 * interface keeps no state of its own, and several older query forms are marked deprecated next to
 * newer ones that return status or counts.
 */
package blackboard.persist.discussionboard;

import blackboard.base.BbList;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The object returned by Default.getInstance is cast to this interface, so whatever is registered
 * under the loader key must implement it, or that cast throws ClassCastException.
 */
public interface MessageDbLoader extends Loader
{
  /**
   * Interface fields are implicitly public static final, and this one is a compile-time String
   * constant, so its value is copied into every class that reads it at compile time. Its value
   * equals the literal key passed in Default.getInstance, so the two must be changed together.
   */
  public static final String TYPE = "MessageDbLoader";

  /**
   * Declares KeyNotFoundException beside PersistenceException, so callers must handle an id with
   * no stored message as a separate checked case.
   */
  Message loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Same lookup, but the caller passes the Connection to use; the extra parameter always comes
   * last in these overloads.
   */
  Message loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * What option, firstOption and secondOption switch is fixed by the implementation, not by this
   * interface; only their position in the signature is defined here.
   */
  Message loadById(Id id, Connection con, boolean option)
    throws KeyNotFoundException, PersistenceException;

  Message loadById(Id id, Connection con, boolean firstOption, boolean secondOption)
    throws KeyNotFoundException, PersistenceException;

  /**
   * loadTopThreadById also has a Connection overload further down and declares the same two
   * checked exceptions as loadById.
   */
  Message loadTopThreadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a String key rather than an Id, has no Connection overload and declares only
   * PersistenceException, so a missing match is not signalled through KeyNotFoundException in this
   * signature.
   */
  Message loadThreadByLinkRefId(String linkRefId)
    throws PersistenceException;

  Message loadTopThreadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * loadAllByForumId and loadByForumId take the same forum id and both return BbList; the
   * interface does not say how their results differ, so read the implementation before swapping
   * one for the other.
   */
  BbList<Message> loadAllByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  BbList<Message> loadAllByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  BbList<Message> loadByForumId(Id forumId)
    throws KeyNotFoundException, PersistenceException;

  BbList<Message> loadByForumId(Id forumId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Filters by a value of the nested Message.MessageLifecycle type in addition to the forum id.
   */
  BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle lifecycle)
    throws KeyNotFoundException, PersistenceException;

  BbList<Message> loadByForumIdAndLifeCycle(Id forumId, Message.MessageLifecycle lifecycle, Connection con)
    throws KeyNotFoundException, PersistenceException;

  BbList<Message> loadByForumId(Id forumId, Connection con, boolean firstOption, boolean secondOption)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deprecated, and it returns a plain List rather than the BbList used by the forum queries
   * above.
   */
  @Deprecated
  List<Message> loadTreeWithStatus(Id messageId, Id userId)
    throws PersistenceException;

  @Deprecated
  List<Message> loadTreeWithStatus(Id messageId, Id userId, Connection con)
    throws PersistenceException;

  Message loadWithStatusByIdAndUserId(Id id, Id userId)
    throws PersistenceException;

  Message loadWithStatusByIdAndUserId(Id id, Id userId, Connection con)
    throws PersistenceException;

  /**
   * Takes all ids packed into one String whose format this interface does not fix;
   * loadMessagesByMsgIdsWithStatus takes a List of Id instead.
   */
  @Deprecated
  List<Message> collectMessagesByIds(String ids)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByIds(String ids, Connection con)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByUserIdAndForumId(Id userId, Id forumId)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByUserIdAndForumId(Id userId, Id forumId, Connection con)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByUserIdAndThreadId(Id userId, Id threadId)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByUserIdAndThreadId(Id userId, Id threadId, Connection con)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByThreadId(Id threadId)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesByThreadId(Id threadId, Connection con)
    throws PersistenceException, KeyNotFoundException;

  /**
   * The wildcard element type means callers get no compile-time element type and must cast each
   * entry themselves.
   */
  @Deprecated
  List<?> loadThreadWithStatus(Id threadId, Id userId)
    throws PersistenceException;

  @Deprecated
  List<?> loadThreadWithStatus(Id threadId, Id userId, Connection con)
    throws PersistenceException;

  /**
   * The deprecated search takes four String criteria. The non-deprecated
   * loadMessagesBySearchWithStatus takes a separate searchText, three criteria and three booleans.
   */
  @Deprecated
  List<Message> collectMessagesBySearch(Id scopeId, String firstCriterion, String secondCriterion, String thirdCriterion, String fourthCriterion, Id userId)
    throws PersistenceException, KeyNotFoundException;

  @Deprecated
  List<Message> collectMessagesBySearch(Id scopeId, String firstCriterion, String secondCriterion, String thirdCriterion, String fourthCriterion, Id userId, Connection con)
    throws PersistenceException, KeyNotFoundException;

  /**
   * Returns only the direct replies of one message, as its name states; unlike the WithStatus
   * queries, it takes no user id.
   */
  List<Message> loadImmediateChildrenByMessageId(Id messageId)
    throws PersistenceException, KeyNotFoundException;

  List<Message> loadImmediateChildrenByMessageId(Id messageId, Connection con)
    throws PersistenceException, KeyNotFoundException;

  /**
   * The four booleans come in the same order in both overloads, with the Connection form adding
   * the connection after them.
   */
  List<Message> loadMessagesByForumIdWithStatus(Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByForumIdWithStatus(Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption)
    throws PersistenceException;

  List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forumId, Id authorId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByForumIdAndAuthorIdWithStatus(Id forumId, Id authorId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forumId, Id tagId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByForumIdAndTagIdWithStatus(Id forumId, Id tagId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesByThreadIdWithStatus(Id threadId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByThreadIdWithStatus(Id threadId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption)
    throws PersistenceException;

  /**
   * Takes a list of thread ids plus a forum id, where loadMessagesByThreadIdWithStatus takes a
   * single thread id.
   */
  List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByThreadIdsWithStatus(List<Id> threadIds, Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id threadId, Id authorId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByThreadIdAndAuthorIdWithStatus(Id threadId, Id authorId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  /**
   * Non-deprecated counterpart to collectMessagesByIds, taking a typed List of Id and a user id
   * for status.
   */
  List<Message> loadMessagesByMsgIdsWithStatus(List<Id> messageIds, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesByMsgIdsWithStatus(List<Id> messageIds, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesBySearchWithStatus(Id scopeId, String searchText, Id userId, String firstCriterion, String secondCriterion, String thirdCriterion, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesBySearchWithStatus(Id scopeId, String searchText, Id userId, String firstCriterion, String secondCriterion, String thirdCriterion, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  /**
   * Returns List of Message even though counts are loaded as well, so any counts must be carried
   * on the Message objects themselves.
   */
  List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadTopThreadsWithStatusAndCountsByForumId(Id forumId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  List<Message> loadMessagesWithStatusAndCountsByForumId(Id forumId, Id userId, Connection con)
    throws PersistenceException;

  List<Message> loadMessagesWithStatusAndCountsByForumId(Id forumId, Id userId)
    throws PersistenceException;

  List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(Id messageId, Id forumId, Id userId, Connection con)
    throws PersistenceException;

  List<Message> loadImmediateChildrenWithStatusAndCountsByMessageId(Id messageId, Id forumId, Id userId)
    throws PersistenceException;

  List<Message> loadMessageThreadWithStatus(Id threadId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption, Connection con)
    throws PersistenceException;

  List<Message> loadMessageThreadWithStatus(Id threadId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  /**
   * The only WithStatus query here with no Connection overload.
   */
  List<Message> loadMessageThreadWithStatusAndTags(Id threadId, Id userId, boolean firstOption, boolean secondOption, boolean thirdOption)
    throws PersistenceException;

  /**
   * The MessageCounts queries work at conference, forum, thread and message-id scope, each for one
   * user id.
   */
  MessageCounts loadMessageCountsByConferenceId(Id conferenceId, Id userId, Connection con)
    throws PersistenceException;

  MessageCounts loadMessageCountsByConferenceId(Id conferenceId, Id userId)
    throws PersistenceException;

  MessageCounts loadMessageCountsByForumId(Id forumId, Id userId, Connection con)
    throws PersistenceException;

  MessageCounts loadMessageCountsByForumId(Id forumId, Id userId)
    throws PersistenceException;

  MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId, Connection con)
    throws PersistenceException;

  MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId)
    throws PersistenceException;

  /**
   * The String-based form is deprecated, while the List of Id form below with the same name is
   * not.
   */
  @Deprecated
  MessageCounts loadMessageCountsByMsgIds(String messageIds, Id userId, Connection con)
    throws PersistenceException;

  @Deprecated
  MessageCounts loadMessageCountsByMsgIds(String messageIds, Id userId)
    throws PersistenceException;

  MessageCounts loadMessageCountsByMsgIds(List<Id> messageIds, Id userId, Connection con)
    throws PersistenceException;

  MessageCounts loadMessageCountsByMsgIds(List<Id> messageIds, Id userId)
    throws PersistenceException;

  /**
   * Returns a bare Id array; its length and how a missing neighbour is represented are set by the
   * implementation, so check both before indexing into it.
   */
  Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId)
    throws PersistenceException;

  Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId, Connection con)
    throws PersistenceException;

  /**
   * A nested class in an interface is implicitly public and static, so Default.getInstance() is
   * called without any loader instance; final stops subclassing.
   */
  public static final class Default
  {
    /**
     * Every call goes back to PersistenceServiceFactory; nothing is cached in this class.
     */
    public static MessageDbLoader getInstance()
      throws PersistenceException
    {
      // Chooses the database persistence manager, as opposed to any other manager the factory
      // provides.
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The key is a literal equal to TYPE; if the registered object does not implement
      // MessageDbLoader, the cast throws ClassCastException.
      return (MessageDbLoader)bbPM.getLoader("MessageDbLoader");
    }
  }
}
