/*
 * Manages each user's per-message discussion state (read flag, read counts, important flag, rating
 * and subscription) by loading and persisting UserMsgState records through the default loader and
 * persister. Most setters follow one pattern: load the state for a message and user, build a new
 * state when the load yields null, change one field, then save. Read-count updates are split in
 * two. In-memory values change at once, while the stored values are written later by
 * UmsFutureUpdater on the long-running task pool. Callers therefore get their result before the
 * database catches up, and failures in that later write are only logged.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageStatus;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.UserMsgStateManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UserMsgStateManagerImpl implements UserMsgStateManager {
    @Override
    public UserMsgState create(Id messageId, Id userId)
            throws PersistenceException, ValidationException {
        // A new state starts unread and is persisted synchronously before it is returned, so a
        // validation or persistence failure reaches the caller.
        final UserMsgState ums = new UserMsgState();
        ums.setMsgMainId(messageId);
        ums.setUserId(userId);
        ums.setReadState(false);
        save(ums);

        return ums;
    }

    @Override
    public void save(final UserMsgState user_message_state)
            throws PersistenceException, ValidationException {
        UserMsgStateDbPersister.Default.getInstance().persist(user_message_state);
    }

    @Override
    public List<UserMsgState> loadAllByMessageId(final Id message_id)
            throws KeyNotFoundException, PersistenceException {
        return UserMsgStateDbLoader.Default.getInstance().loadByMsgMainId(
                message_id);
    }

    /**
     * Returns null when no state exists for the message and user.
     */
    @Override
    public UserMsgState loadByMessageIdAndUserId(final Id message_id, final Id user_id)
            throws PersistenceException {
        // The loader signals a missing row with KeyNotFoundException; turning that into null lets
        // the setters below create a fresh state instead of failing.
        try {
            return UserMsgStateDbLoader.Default.getInstance()
                    .loadByMsgMainIdAndUserId(message_id, user_id);
        }
        catch (final KeyNotFoundException ex) {
            return null;
        }
    }

    @Override
    public List<Message> updateUserMessageReadCount(final List<Message> messageList, final Id userId) throws Exception {
        // Each message's in-memory read count goes up by one right away, so the returned list (the
        // same list object passed in) already shows the new counts; for example, a status at 4
        // reads 5. The ids are collected for the bulk database increment.
        final List<Id> messageIds = new ArrayList<Id>();

        for (final Message m : messageList) {
            messageIds.add(m.getId());
            final MessageStatus ms = m.getMessageStatus();
            ms.setReadCount(ms.getReadCount() + 1);
        }

        // The stored read counts are incremented in the background
        LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(
                new UmsFutureUpdater(messageIds, userId), false);

        // The database write has only been queued at this point and may not have run yet.
        return messageList;
    }

    /**
     * Task with two modes, chosen by constructor. Given a UserMsgState, it saves that state
     * through the enclosing manager's save. Given an id list and a user, it asks the persister to
     * increment the stored read count of every listed message for that user. Exceptions are logged
     * and not rethrown because the task runs detached from the caller, and call always returns
     * null.
     */
    private class UmsFutureUpdater implements Callable<Object> {
        List<Id> _msgIds;
        Id _userId;
        UserMsgState _ums;

        public UmsFutureUpdater(final UserMsgState umt) {
            _ums = umt;
        }

        public UmsFutureUpdater(final List<Id> messageIds, final Id userId) {
            _msgIds = messageIds;
            _userId = userId;
            _ums = null;
        }

        @Override
        public Object call() {
            if (_ums != null) {
                try {
                    save(_ums);
                }
                catch (final Exception e) {
                    LogServiceFactory.getInstance().logError(
                            "Could not increment user message state for "
                                    + _ums.getId().toExternalString(), e);
                }
            }
            else if (null != _msgIds && _msgIds.size() > 0) {
                try {
                    UserMsgStateDbPersister.Default.getInstance().incrementMessagesReadCount(
                            _msgIds, _userId);
                }
                catch (final Exception e) {
                    LogServiceFactory.getInstance().logError(
                            "Could not increment user message state",
                            e);
                }
            }
            return null;
        }
    }

    @Override
    public String getSubscribedInd(final Id message_id, final Id user_id) {
        // When no state exists, loading returns null and reading its indicator throws, which the
        // catch turns into "N". Any other failure also yields "N", so this method never throws.
        String subscribed_ind = "N";
        try {
            final UserMsgState top_ums = loadByMessageIdAndUserId(message_id, user_id);
            subscribed_ind = top_ums.getSubscribedInd();
        }
        catch (final Exception e) {
            subscribed_ind = "N";
        }
        return subscribed_ind;
    }

    @Override
    public void setFlag(final Id message_id, final Id user_id, final boolean isAdd) throws PersistenceException, ValidationException {
        UserMsgState ums = new UserMsgState();
        try {
            ums = loadByMessageIdAndUserId(message_id, user_id);
            if (ums == null) {
                ums = new UserMsgState();
                ums.setMsgMainId(message_id);
                ums.setUserId(user_id);
            }
        }
        catch (final KeyNotFoundException knfEx) {
            ums = new UserMsgState();
            ums.setMsgMainId(message_id);
            ums.setUserId(user_id);
        }
        // The important indicator is stored as "Y" or "N", replacing any earlier value; other
        // fields of an existing state are kept.
        if (isAdd) {
            ums.setImportantInd("Y");
        }
        else {
            ums.setImportantInd("N");
        }
        save(ums);
    }

    @Override
    public void setRating(final Id message_id, final Id user_id, final int rating) throws PersistenceException, ValidationException {
        UserMsgState ums;
        try {
            ums = loadByMessageIdAndUserId(message_id, user_id);
            if (ums == null) {
                ums = new UserMsgState();
                ums.setMsgMainId(message_id);
                ums.setUserId(user_id);
            }
        }
        catch (final KeyNotFoundException knfEx) {
            ums = new UserMsgState();
            ums.setMsgMainId(message_id);
            ums.setUserId(user_id);
        }
        ums.setRating(rating);
        save(ums);
    }

    /**
     * Toggles the subscription on the thread's top message and copies it to every message of the thread.
     */
    @Override
    public void setSubscribedInd(final Id message_id, final Id user_id)
            throws PersistenceException, ValidationException {
        UserMsgState ums;
        UserMsgState umsTree = new UserMsgState();
        final MessageManagerImpl _messageMgr = new MessageManagerImpl();
        final Message msg = _messageMgr.loadWithStatus(message_id, user_id);

        try {
            // The thread is identified by the ancestor primary key in the message's status,
            // rebuilt as a message Id. The toggle therefore applies to the thread's top message
            // state, not to the message passed in.
            final Id thread_id = Id.generateId(Message.DATA_TYPE, msg.getMessageStatus().getAncestorPK().intValue());
            ums = loadByMessageIdAndUserId(thread_id, user_id);
            if (ums == null) {
                ums = new UserMsgState();
                ums.setMsgMainId(thread_id);
                ums.setUserId(user_id);
            }
        }
        catch (final KeyNotFoundException knfEx) {
            ums = new UserMsgState();
            ums.setMsgMainId(message_id);
            ums.setUserId(user_id);
        }
        // Toggle: "Y" becomes "N", and any other value becomes "Y".
        if (ums.getSubscribedInd().equals("Y")) {
            ums.setSubscribedInd("N");
        }
        else {
            ums.setSubscribedInd("Y");
        }
        save(ums);

        // Thread messages are looked up by the message id of the saved top state. When more than
        // one message is returned, each message's state is loaded or created and given the top
        // state's indicator. For example, toggling N to Y in a thread of three messages leaves all
        // three states at Y. When only one message is returned, the copy step is skipped.
        final List<Message> msgTree = _messageMgr.collectMessagesByThreadId(ums.getMsgMainId());
        if (msgTree != null && msgTree.size() > 1) {
            for (int i = 0; i < msgTree.size(); i++) {
                final Message message = msgTree.get(i);
                try {
                    umsTree = loadByMessageIdAndUserId(message.getId(), user_id);
                    if (umsTree == null) {
                        umsTree = new UserMsgState();
                        umsTree.setMsgMainId(message.getId());
                        umsTree.setUserId(user_id);
                    }
                }
                catch (final KeyNotFoundException knfEx) {
                    umsTree = new UserMsgState();
                    umsTree.setMsgMainId(message.getId());
                    umsTree.setUserId(user_id);
                }
                umsTree.setSubscribedInd(ums.getSubscribedInd());
                save(umsTree);
            }
        }
    }

    @Override
    public void setUserReadStateForThread(final Id threadId, final Id userId, final boolean isRead) throws PersistenceException {
        // Writes the read flag for a whole thread, keyed by its top message id, directly through
        // the persister without loading any UserMsgState.
        UserMsgStateDbPersister.Default.getInstance().updateThreadReadStatusByTopMsgId(isRead, threadId, userId);
    }

    @Override
    public void setUserReadStateForMessage(final Id messageId, final Id userId, final boolean isRead)
            throws PersistenceException {
        UserMsgStateDbPersister.Default.getInstance().updateReadStatusByMsgId(isRead, messageId, userId);
    }

    @Override
    public void setUserReadStateToUnreadForAllUsers(final Id messageId) throws PersistenceException {
        // Resets the read flag of this message for every user in a single persister call.
        UserMsgStateDbPersister.Default.getInstance().updateReadStatusToUnreadForAllUsers(messageId);
    }

    @Override
    public UserMsgState recordMessageReadStateAndReadCount(final Id messageId, final Id userId) throws PersistenceException {
        UserMsgState ums = new UserMsgState();
        try {
            ums = loadByMessageIdAndUserId(messageId, userId);
            if (ums != null) {
                // An existing state's count goes up by one (e.g. 2 becomes 3); a missing state
                // starts at 1 because this call is its first read.
                ums.setMsgReadCount(ums.getMsgReadCount() + 1);
            }
            else {
                ums = new UserMsgState();
                ums.setMsgMainId(messageId);
                ums.setUserId(userId);
                ums.setMsgReadCount(1);
            }
        }
        catch (final KeyNotFoundException e) {
            ums = new UserMsgState();
            ums.setMsgMainId(messageId);
            ums.setUserId(userId);
            ums.setMsgReadCount(1);
        }
        // The state is marked read before the save is queued, so the returned object already
        // reflects the read even though the save happens later and a failure in it is only logged.
        ums.setReadState(true);

        // The state is saved in the background
        LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(
                new UmsFutureUpdater(ums), false);

        return ums;
    }
}
