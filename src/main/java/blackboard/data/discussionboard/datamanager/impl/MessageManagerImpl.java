package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.MessageTag;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.MessageManager;
import blackboard.data.discussionboard.datamanager.MessageManagerEx;
import blackboard.data.discussionboard.datamanager.UserMsgStateManager;
import blackboard.data.discussionboard.datamanager.UserMsgStateManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.discussionboard.impl.MessageTagDAO;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MessageManagerImpl implements MessageManager, MessageManagerEx
{
  private static MessageTagDAO _msgTagDAO = new MessageTagDAO();

  /**
   * Default constructor
   */
  public MessageManagerImpl()
  {
  }

  /**
   * Loads a message by its id
   *
   * @param id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message loadById(Id id) throws PersistenceException,
      KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadById(id);
  }

  /**
   * Loads the top level parent Message of the Message Thread identified by the
   * given
   * Id.
   *
   * @param message_id the Id of a Message object in the Thread for which to
   *            find top-level parent.
   * @return the top-level parent message of the Thread or null.
   * @throws PersistenceException if there is a problem persisting the request.
   * @throws KeyNotFoundException if the object cannot be found.
   */
  public Message loadTopThreadById(Id message_id)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadTopThreadById(message_id);
  }

  /**
   * load a certain Message along with its status for a user
   *
   * @param msg_id
   * @param user_id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message loadWithStatus(Id msg_id, Id user_id)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance()
        .loadWithStatusByIdAndUserId(msg_id, user_id);
  }

  /**
   * get list of messages by forum Id and Message lifecycle
   *
   * @param id
   * @param ml
   * @return
   * @throws blackboard.persist.PersistenceException
   * @throws blackboard.persist.KeyNotFoundException
   */
  public List<Message> loadByForumIdAndLifecycle(Id id, Message.MessageLifecycle ml) throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadByForumIdAndLifeCycle(id, ml);
  }

  /**
   * load all unread messages related to a certain user
   *
   * @param forum_id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadUnreadByForum(Id forum_id, Id user_id)
      throws PersistenceException, KeyNotFoundException
  {
    // Unread is decided per message by a separate state lookup, so this costs one extra query for
    // each message in the forum.
    List<Message> list = MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
    List<Message> ls = new ArrayList<Message>();
    if (list != null && list.size() > 0)
    {
      for (int i = 0; i < list.size(); i++)
      {
        Message message = (Message) list.get(i);
        UserMsgState ums = UserMsgStateDbLoader.Default.getInstance().loadByMsgMainIdAndUserId(message.getId(), user_id);
        // Any read count other than zero counts as read, and only messages never read by this user
        // are kept.
        if (ums.getMsgReadCount() == 0)
          ls.add(message);
      }
      // An empty or null result from the loader is returned as it came, so callers may get the
      // loader's list or null instead of a fresh list.
      return ls;
    }
    else
      return list;
  }

  /**
   * load all messages related to a forum
   *
   * @param forum_id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadAllByForum(Id forum_id)
      throws PersistenceException, KeyNotFoundException
  {
    List<Message> list = MessageDbLoader.Default.getInstance().loadAllByForumId(forum_id);
    return list;
  }

  /**
   * load all messages related to a forum and authored by a certain user
   *
   * @param forum_id
   * @param user_id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadAllMessagesByForumIdAndUserId(Id forum_id, Id user_id)
      throws PersistenceException, KeyNotFoundException
  {
    List<Message> list = MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
    List<Message> ls = new ArrayList<Message>();
    if (list != null && list.size() > 0)
    {
      for (int i = 0; i < list.size(); i++)
      {
        Message message = (Message) list.get(i);
        // Objects.equals lets a message with no author id match only when user_id is also null.
        if (Objects.equals(message.getUserId(), user_id))
          ls.add(message);
      }
      return ls;
    }
    else
      return list;
  }

  /**
   * reorder the tree of threads based on the layers
   *
   * @param msgs
   * @return
   */
  public TreeMap<String, Message> reorderTree(List<Message> msgs)
  {
    // Every message is indexed by external id first, so a parent can be found no matter where it
    // sits in the list.
    Map<String, Message> msgs_hash = new HashMap<String, Message>();
    LayerComparator comp = new LayerComparator();
    // Keys are ordered by LayerComparator, not by plain string order, so that position 10 sorts
    // after position 9.
    TreeMap<String, Message> result_hash = new TreeMap<String, Message>(comp);
    for (Message msg : msgs)
    {
      msgs_hash.put(msg.getId().toExternalString(), msg);
    }
    for (Message msg : msgs)
    {
      // Two messages that produce the same key collide, and the later one in the list replaces the
      // earlier in the result map.
      String key = buildKey(msgs_hash, msg);
      result_hash.put(key, msg);
    }
    return result_hash;
  }

  /**
   * Builds a path key from the root down, for example "layer_2_0_3" for the fourth child of the
   * first reply to the third top-level message.
   */
  private String buildKey(Map<String, Message> msgs_hash, Message msg)
  {
    String key = "";
    Message parent = null;
    if (msg.getParentId() != null && msg.getParentId().isSet())
    {
      // If the parent is not in the given list, the key starts with "_" instead of "layer", for
      // example "_3".
      parent = msgs_hash.get(msg.getParentId().toExternalString());
      if (parent != null)
      {
        // Recurses once per ancestor, so the depth of the thread sets the recursion depth.
        key = buildKey(msgs_hash, parent);
      }
      // Uses the message's own position among its siblings as the last segment.
      return key + "_" + msg.getMessageStatus().getParentPosition();
    }
    else
    {
      return "layer_" + msg.getMessageStatus().getParentPosition();
    }
  }

  /**
   * compare two layer keys of the form layer_position_position etc.
   */
  private static class LayerComparator implements Comparator<String>
  {
    public int compare(String key1, String key2)
    {
      // Keys split on "_", so index 0 holds the prefix and every later segment must parse as an
      // int, or parseInt throws.
      String[] keys1 = key1.split("_");
      String[] keys2 = key2.split("_");

      int length = Math.min(keys1.length, keys2.length);
      // Starts at 1 to skip the prefix, so keys that differ only in prefix compare as equal on the
      // shared part.
      for (int i = 1; i < length; i++)
      {
        int i1 = Integer.parseInt(keys1[i]);
        int i2 = Integer.parseInt(keys2[i]);
        // Compares segment by segment, so "layer_1_5" sorts before "layer_2".
        if (i1 != i2)
          return i1 - i2;
      }
      // When one key is a prefix of the other, the shorter one, the ancestor, sorts first, which
      // puts a parent before its replies.
      return keys1.length - keys2.length;
    }
  }

  /**
   * Load the messages of a certain forum.
   *
   * @param forum_id
   */
  public List<Message> loadThreads(Id forum_id)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
  }

  /**
   * loads top-level messages with message status and counts for each Message
   *
   * @param forumId    forum Id
   * @param userId     user Id
   * @param loadTags   if true, load tags for all Messages loaded
   * @param flagRollup passed through to the loader
   */
  public List<Message> loadThreadsWithStatusByForumIdAndUserId(Id forumId,
                                                               Id userId,
                                                               boolean loadTags,
                                                               boolean flagRollup)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadTopThreadsWithStatusAndCountsByForumId(forumId, userId,
        false, loadTags, flagRollup);
  }

  /**
   * load the thread of a certain message and set the status of messages for the
   * user
   *
   * @param messageId
   * @param userId
   * @return
   */
  public List<Message> loadMessageWithStatusByParentMessageAndUserIds(Id messageId, Id userId)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().loadMessageThreadWithStatus(messageId, userId, false, false, false);
  }

  /**
   * Save a message. If the edit date or post date is missing, it gets set to the current date.
   *
   * @param msg
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void save(Message msg) throws ValidationException,
      PersistenceException, KeyNotFoundException
  {
    // Edit and post dates are filled in only when missing, so a caller that set them keeps its own
    // values.
    if (msg != null && msg.getEditDate() == null)
    {
      msg.setEditDate(Calendar.getInstance());
    }
    if (msg != null && msg.getPostDate() == null)
    {
      msg.setPostDate(Calendar.getInstance());
    }

    // The message must be persisted before the link is registered, because a new message gets its
    // id here.
    MessageDbPersister.Default.getInstance().persist(msg);

    // Sync content system
    ContentSystemServiceExFactory.
        getInstance().getDocumentManagerEx().registerEmbeddedResourceLink(
            ContextManagerFactory.getInstance().getContext().getCourseId(), msg.getId(),
            msg.getBody());
  }

  public void saveLifeCycleAndThreadLock(Message msg) throws ValidationException,
          PersistenceException, KeyNotFoundException    {
    MessageDbPersister.Default.getInstance().saveMessageLifeCycleAndThreadLock(msg);
  }

  /**
   * add an attachment to a certain message
   *
   * @param msg
   * @param msgAttachment
   * @throws ValidationException
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void saveAttachment(Message msg, MessageAttachment msgAttachment)
      throws ValidationException, PersistenceException, KeyNotFoundException
  {
    if (msgAttachment != null)
    {
      // The attachment is set on the message and the message is persisted before the attachment
      // itself.
      msg.setAttachment(msgAttachment);
      MessageDbPersister.Default.getInstance().persist(msg);
      MessageAttachmentDbPersister.Default.getInstance().persist(msgAttachment);
    }
  }

  /**
   * Deletes a message by id. Permission on user is not enforced.
   *
   * @param id
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void removeMessageById(Id id)
      throws PersistenceException, KeyNotFoundException
  {
    MessageDbPersister.Default.getInstance().deleteById(id);
  }

  /**
   * @param ids The list of message Ids
   * @return The list of messages with the specified Ids
   * @throws PersistenceException    There was a problem persisting this request
   * @throws KeyNotFoundException    One or more of the specified Messages does not seem to exist
   */
  public List<Message> collectMessagesByIds(String ids)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().collectMessagesByIds(ids);
  }

  /**
   * collect messages
   *
   * @param currentUserInContext The Id of the user currently in context
   * @param messageIds           An array of message ids
   * @param loadTags if true, load tags for all Messages loaded
   * @return
   * @throws PersistenceException There was a problem persisting this request
   * @throws KeyNotFoundException One or more of the specified Messages does not seem to exist
   */
  public List<Message> collectMessagesWithStatusByStringIds(final String[] messageIds,
                                                            final Id currentUserInContext,
                                                            final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    List<Id> msgIds = new ArrayList<Id>();
    for (String messageId : messageIds)
    {
      // Each string is turned into a message Id, so an id that does not parse fails the whole call
      // before anything is loaded.
      msgIds.add(Id.generateId(Message.DATA_TYPE, messageId));
    }
    // pass through load tags option
    return MessageDbLoader.Default.getInstance().loadMessagesByMsgIdsWithStatus(
            msgIds, currentUserInContext, true, true, loadTags);
  }

  /**
   * Load all messages in a forum by a specified author
   *
   * @param authorId  authorId ID of the desired Message's author
   * @param userId    ID of the user currently in context
   * @param forumId   ID to collect Messages from
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectMessagesByUserIdAndForumId(final Id authorId, final Id userId,
                                                         final Id forumId, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    // pass through loadTags option
    return MessageDbLoader.Default.getInstance().loadMessagesByForumIdAndAuthorIdWithStatus(forumId, userId, authorId,
            true, true, loadTags);
  }

  /**
   * Load all Messages in a specified Thread for a specified author
   *
   * @param authorId authorId ID of the desired Message's author
   * @param userId    ID of the user currently in context
   * @param threadId   ID of the thread for which to collect Messages
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectMessagesByUserIdAndThreadId(final Id authorId, final Id userId,
                                                          final Id threadId, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    // pass through loadTags option
    return MessageDbLoader.Default.getInstance().loadMessagesByThreadIdAndAuthorIdWithStatus(threadId, userId, authorId,
            true, true, loadTags);
  }

  /**
   * Load all Messages in a specified Thread
   *
   * @param threadId   ID of the thread for which to collect Messages
   * @param currentUserIdInContext    ID of the user currently in context
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectMessagesWithStatusByThreadId(final Id threadId, final Id currentUserIdInContext, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().
            loadMessagesByThreadIdWithStatus(threadId, currentUserIdInContext, false, true, true, loadTags);
  }

  /**
   * Load all messages of all threads, given a list of threads
   *
   * @param threadIds   IDs of the threads for which to collect Messages
   * @param forumId     ID of the forum containing the threads
   * @param currentUserId    ID of the user currently in context
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectMessagesWithStatusByThreadIds(final List<Id> threadIds, final Id forumId,
                                                            final Id currentUserId, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().
            loadMessagesByThreadIdsWithStatus(threadIds, forumId, currentUserId, true, true, loadTags);
  }

   /**
   * Load all Messages in a specific Thread
   *
   * @param threadId   ID of the thread for which to collect Messages
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectMessagesByThreadId(final Id threadId)
  throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().collectMessagesByThreadId(threadId);
  }

  /**
   * Load all unread messages in a forum for a user.
   *
   * @param userId    ID of the user for which to retrieve status details.
   * @param forumId   ID of the forum for which to collect Messages
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectUnreadMessagesByUserIdAndForumId(final Id userId, final Id forumId, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    // pass through loadTags option
    return MessageDbLoader.Default.getInstance()
            .loadMessagesByForumIdWithStatus(forumId, userId, true, true, true, loadTags);
  }

  /**
   * Load all unread Messages in a specified Thread for a specified user
   *
   * @param userId   ID of the user for which to retrieve status details.
   * @param threadId   ID of the thread for which to collect Messages
   * @param loadTags if true, load tags for all Messages loaded
   * @return listof all matching Messages
   * @throws PersistenceException if there is a problem persisting the request
   * @throws KeyNotFoundException If one or more of the Messages specified does not exist
   */
  public List<Message> collectUnreadMessagesByUserIdAndThreadId(final Id userId, final Id threadId, final boolean loadTags)
  throws PersistenceException, KeyNotFoundException
  {
    // pass through loadTags option
    return MessageDbLoader.Default.getInstance()
            .loadMessagesByThreadIdWithStatus(threadId, userId, true, true, true, loadTags);
  }

  /**
   * load message attachment by message Id
   *
   * @param msg_id
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public MessageAttachment loadAttachment(Id msg_id)
      throws PersistenceException, KeyNotFoundException
  {
    MessageAttachment msgAttach = MessageAttachmentDbLoader.Default.getInstance().loadByMessageId(msg_id);
    return msgAttach;
  }

  /**
   * save attachment of a message
   *
   * @param msgAttach
   * @throws ValidationException
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void saveAttachment(MessageAttachment msgAttach)
      throws ValidationException, PersistenceException, KeyNotFoundException
  {
    MessageAttachmentDbPersister.Default.getInstance().persist(msgAttach);
  }

  /**
   * delete attachment of a message by its id
   *
   * @param msgAttach_id
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void removeAttachment(Id msgAttach_id)
      throws PersistenceException, KeyNotFoundException
  {
    MessageAttachmentDbPersister.Default.getInstance().deleteById(msgAttach_id);
  }

  /**
   * delete the attachment file of a message and clear the attachment's file reference
   *
   * @param course_id
   * @param msgAttach_id
   */
  public void removeAttachment(Id course_id, Id msgAttach_id)
  {
    try
    {
      MessageAttachment msgAttach = MessageAttachmentDbLoader.Default.getInstance().loadById(msgAttach_id);
      Id message_id = msgAttach.getParentMsgId();
      // The file manager is looked up by the message data type and cast to the discussion board
      // manager.
      DiscussionBoardFileManager dMgr = (DiscussionBoardFileManager) FileSystemServiceFactory.getInstance().getFileManager(Message.DATA_TYPE);

      File dbDir = dMgr.getRootDirectory(course_id, message_id);
      // The attachment path is relative to the message's root directory in the course.
      File attachDir = new File(dbDir, msgAttach.getFile().getPath());

      FileUtil.delete(attachDir);

      // The record is kept but its file is reset to an empty name with size 0, so the attachment
      // row stays after the file is gone.
      msgAttach.setFile(new BbFile("", 0));
      this.saveAttachment(msgAttach);

    }
    catch (Exception e)
    {

    }
  }


  /**
   * find messages based on authenticated user, scope and keyword
   *
   * @param userId
   * @param keyword
   * @param startDate
   * @param endDate
   * @param scopeLevel
   * @param scopeId
   * @param loadTags
   * @return
   */
  public List<Message> collectMessagesBySearch(Id userId,
                                               String keyword,
                                               String startDate,
                                               String endDate,
                                               String scopeLevel,
                                               Id scopeId,
                                               boolean loadTags)
      throws PersistenceException, KeyNotFoundException
  {
    return MessageDbLoader.Default.getInstance().
        loadMessagesBySearchWithStatus(userId,
            scopeLevel, scopeId, keyword, startDate, endDate,
            true, true, loadTags);
  }

  /**
   * Load message counts of a thread for a user.
   *
   * @param msgId
   * @param userId
   * @return
   * @throws Exception
   */
  public MessageCounts loadMessageCountsByThreadId(Id msgId, Id userId) throws Exception
  {
    return MessageDbLoader.Default.getInstance().loadMessageCountsByThreadId(msgId, userId);
  }

  /**
   * This method records a successful view of a message.
   *
   * @param message A Message object.
   * @param userId  Id of current user.
   * @return an UserMsgState object if everything goes well. If exceptions happen,
   *         it returns an empty UserMsgState object.
   */
  public UserMsgState recordMessageView(Message message, Id userId)
  {
    // Starts with an empty state so that the caller gets an object even when a step below throws.
    UserMsgState ums = new UserMsgState();
    try
    {
      // 1. increase msg hit count
      int hit_count = message.getHitCount() + 1;
      message.setHitCount(hit_count);
      MessageDbPersister.Default.getInstance().saveMessageHitCount(message);

      // 2. record message view information
      UserMsgStateManager userMsgMgr = UserMsgStateManagerFactory.getInstance();
      // Read state is recorded only after the hit count is saved, and if that save throws, the
      // read state is not recorded.
      ums = userMsgMgr.recordMessageReadStateAndReadCount(message.getId(), userId);

    }
    catch (Exception e)
    {

    }
    return ums;
  }

   /**
   * Increase hit count of a certain message
   *
   * @param message
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws ValidationException
   */
  public Message recordMessageHitCount(Message message) throws Exception
  {
      // Goes through save, so unlike recordMessageView this also sets missing dates and registers
      // the body's embedded links again.
      int hit_count = message.getHitCount() + 1;
      message.setHitCount(hit_count);
      save(message);
    return message;
  }

  /**
   * Get the parent message's BODY of a given message
   *
   * @param message
   * @return String/null
   */
  public String getParentBody(Message message)
  {
    String parent_body = null;
    try
    {
      // With a parent id, the body of the parent is returned; with no parent, null is returned;
      // and when loading fails, an empty string is returned.
      if (message.getParentId().isSet())
      {
        Message pMsg = loadById(message.getParentId());
        parent_body = pMsg.getBody().getText();
      }
    }
    catch (Exception e)
    {
      parent_body = "";
    }

    return parent_body;
  }

  /**
   * Return a returned explanation message's following/returned message. Return null if
   * no following/returned message exists
   *
   * @param explanationMsg the explanation message, may be null
   * @return the explanation message's following/returned message if exists. null otherwise.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message getReturnMsgByExplanationMsg(Message explanationMsg) throws PersistenceException
  {
    if (null != explanationMsg)
    {
      Id returnedMsgId = explanationMsg.getParentId();
      if (null != returnedMsgId && returnedMsgId.isSet())
      {
        return loadById(returnedMsgId);
      }
    }
    return null;
  }

  /**
   * Check if this message is of explanation message lifecycle or has the explanation subject.
   *
   * @param msg the message to be checked.
   * @return a boolean indicating whether the message is an explanation message.
   */
  public boolean isReturnedExplanation(Message msg)
  {
    if (null != msg)
    {
      // A message counts as a returned explanation when it has the explanation lifecycle or when
      // its subject matches the localized explanation title.
      if (msg.getLifecycle().equals(Message.MessageLifecycle.REJECTED_EXPLANATION) ||
          isReturnedExplanationLegacyCheck(msg))
        return true;
    }

    return false;
  }

  /**
   * Checks for legacy rejected explanation data by comparing the subject with the localized
   * explanation subject.
   *
   * @param msg the message which may be a rejected explanation message.
   * @return <code>true</code> if it is a rejected explanation message, <code>false</code> otherwise.
   */
  private boolean isReturnedExplanationLegacyCheck(Message msg)
  {
    // The legacy check compares against the subject in the current locale, so a message created
    // under another locale will not match.
    BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");

    if (null != msg && msg.getSubject().equals(dbBundle.getString("moderation.explanation")))
      return true;
    else
      return false;
  }

  /**
   * Return a returned message's explanation message if exists. Return null if an explanation message does not exist.
   *
   * @param messageId returned message id.
   * @return the explanation message if exists. null otherwise.
   * @throws PersistenceException
   */
  public Message getExplanationMessage(Id messageId) throws PersistenceException
  {
    // Returns the first immediate child that passes the explanation check, in loader order.
    List<Message> childMessageList = MessageDbLoader.Default.getInstance().loadImmediateChildrenByMessageId(messageId);
    for (Message msg : childMessageList)
    {
      if (isReturnedExplanation(msg))
        return msg;
    }

    return null;

  }

  /**
   * Create a new rejected Explanation message on a given message.
   *
   * @param parentMessage the message on which this explanation is on.
   * @param explanation the explanation body.
   * @param user the current user.
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void createReturnMessage(Message parentMessage, FormattedText explanation, User user) throws PersistenceException, ValidationException
  {
    // Build resource bundle and locale
    BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();

    // Get current user name
    String postname = locale.formatName(user, BbLocale.Name.SHORT);

    // Create rejected explanation message
    Message msg = new Message();
    msg.setForumId(parentMessage.getForumId());
    msg.setParentId(parentMessage.getId());
    msg.setBody(explanation);
    // The localized subject is set here so that the legacy subject check also recognises this
    // message.
    msg.setSubject(dbBundle.getString("moderation.explanation"));
    msg.setLifecycle(Message.MessageLifecycle.REJECTED_EXPLANATION);
    msg.setPostedName(postname);
    msg.setUserId(user.getId());
    // Post and edit dates are left unset here so that save fills them with the current time.
    this.save(msg);
  }

  ///////////////////////////////////////////////
  ///////////// Tag-related methods
  ///////////////////////////////////////////////

  /**
   * @param messageId The message to process
   * @param tag        The value of the Tag to add
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void addTagToMessage(Id messageId, String tag) throws PersistenceException, ValidationException
  {
    // implemented in terms of addTagToMessages
    List<Id> ids = new ArrayList<Id>();
    ids.add(messageId);
    addTagToMessages(ids, tag);
  }

  /**
   * @param messageIds A list of message ids to process
   * @param tag        The value of the Tag to add to the messages
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void addTagToMessages(List<Id> messageIds, String tag) throws PersistenceException, ValidationException
  {
    // The tag is looked up or created once and then shared by all the given messages.
    Tag t = getOrCreateTag(tag);

    for (Id messageId : messageIds)
    {
      try
      {
        _msgTagDAO.persist(new MessageTag(messageId, t.getId()));
      }
      catch (PersistenceRuntimeException e)
      {
        LogService logger = LogServiceFactory.getInstance();
        logger.logError("Message " + messageId.toExternalString() + " already has tag " + tag, e);
      }
    }
  }

  /**
   * @param messageId The message to process
   * @param tag       The value of the tag to remove
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void removeTagFromMessage(Id messageId, String tag) throws PersistenceException, ValidationException
  {
    // Removing a tag that does not exist yet creates it first, and then deletes nothing.
    Tag t = getOrCreateTag(tag);

    _msgTagDAO.deleteByMessageIdAndTagId(messageId, t.getId());
  }

  /**
   * @param forumId    The forum Id to filter all messages on
   * @param tagId       The tag Id to filter all messages on
   * @param loadTags if true, load tags for all Messages loaded
   * @return            A list of messages in the forum specified that have the specified tag associated
   * @throws Exception
   */
  public List<Message> collectMessagesByForumIdAndTag(Id forumId, Id userId, Id tagId, boolean loadTags) throws Exception
  {
    return MessageDbLoader.Default.getInstance().
            loadMessagesByForumIdAndTagIdWithStatus(forumId, userId, tagId, true, true, loadTags);
  }

  /**
   * @param tag The value of the tag to process
   * @return Either a Tag object with the value specified. If the tag didn't exist, it is created as needed.
   * @throws PersistenceException
   * @throws ValidationException
   */
  private Tag getOrCreateTag(String tag) throws PersistenceException, ValidationException
  {
    Tag t = null;
    try
    {
      t = TagDbLoader.Default.getInstance().loadByTagValue(tag);
    }
    catch (KeyNotFoundException e)
    {
      t = new Tag(tag);
      TagDbPersister.Default.getInstance().persist(t);
    }
    return t;
  }

  /**
   * @param messages
   * @return True if the messages collection only contains calculated user names.
   */
  public boolean containsOnlyCalculatedUserNames(Collection<Message> messages)
  {
    // This stays true, so an empty collection returns true.
    boolean isAnyUncalculated = true;
    for (Message msg : messages)
    {
      // The method returns false at the first message whose name is not calculated.
      if (msg.getIsCalculatedName() == false)
        return false;
    }
    return isAnyUncalculated;
  }

  /**
   * This method is to find the previous and next threadIds in the given forum.
   *
   * @param forumId
   * @param threadId
   * @param userId
   *
   * @return An array of thread Ids, the first element representing the previous thread Id, and the second
   *         element representing the next thread Id in the forum.
   *
   * @throws blackboard.persist.PersistenceException
   */
  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId) throws PersistenceException
  {
    return MessageDbLoader.Default.getInstance().findPreviousAndNextThreadIdsInForum(forumId, threadId, userId);
  }
}
