/*
 * Declares the per-user message state operations. They create, save and load one user's state on a
 * message, and set its flag, rating and subscription. They set read state for one message, a whole
 * thread, or back to unread for all users. They also record a read along with the read count.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.util.List;

/**
 * Per-user message state (read, flag, rating, subscription); UserMsgStateManagerImpl implements it.
 */
public interface UserMsgStateManager
{
  public UserMsgState create(Id messageId, Id userId) throws PersistenceException, ValidationException;
  public void save(UserMsgState user_message_state) throws PersistenceException, ValidationException;
  public List<UserMsgState> loadAllByMessageId(Id message_id) throws KeyNotFoundException, PersistenceException;
  public UserMsgState loadByMessageIdAndUserId(Id message_id, Id user_id) throws PersistenceException;
  /**
   * Takes and returns a list of messages and declares plain Exception rather than the persistence
   * exceptions.
   */
  public List<Message> updateUserMessageReadCount(List<Message> messageList, Id userId) throws Exception;
  public String getSubscribedInd(Id message_id, Id user_id);
  /**
   * isAdd decides whether the flag is set or cleared.
   */
  public void setFlag(Id message_id, Id user_id, boolean isAdd) throws PersistenceException, ValidationException;
  public void setRating(Id message_id, Id user_id, int rating) throws PersistenceException, ValidationException;
  /**
   * Takes no value, unlike setFlag and setRating. getSubscribedInd, the matching read, declares no
   * checked exception.
   */
  public void setSubscribedInd(Id message_id, Id user_id) throws PersistenceException, ValidationException;
  public void setUserReadStateForThread(Id threadId, Id userId, boolean isRead) throws PersistenceException;
  public void setUserReadStateForMessage(Id messageId, Id userId, boolean isRead) throws PersistenceException;
  /**
   * Takes only the message id, so it affects the state of every user on that message at once.
   */
  public void setUserReadStateToUnreadForAllUsers(Id messageId) throws PersistenceException;
  public UserMsgState recordMessageReadStateAndReadCount(Id messageId, Id userId) throws PersistenceException;
}
