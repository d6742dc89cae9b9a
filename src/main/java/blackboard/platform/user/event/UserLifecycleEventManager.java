package blackboard.platform.user.event;

import blackboard.data.user.User;
import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.List;

/**
 * Records user lifecycle events and manages their processing status for the dispatcher task.
 */
public interface UserLifecycleEventManager {

    /**
     * Handles creating a user create event
     * 
     * @param userId
     */
    public void handleUserCreated(Id userId);

    /**
     * Handles creating a user delete event
     * 
     * @param userId
     */
    public void handleUserDeleted(Id userId);

    /**
     * Compares the user passed in with the saved version of the user to handle if an update or delete event needs to
     * occur.
     * 
     * @param saved
     *            user to compare with
     * @param updated
     *            user to compare
     */
    @Transaction
    public void handleUserModified(User saved, User updated);

    /**
     * Returns all of the events by a status
     * 
     * @param status
     *            The status of the events
     * @return List of events with the status
     */
    public List<UserLifecycleEvent> getEventsByStatus(UserLifecycleEventImpl.Status status);

    /**
     * Updates a number of events to the status identified. The number of events is dictated by the windowSize property.
     * 
     * @param status
     *            New status of the events
     */
    public void updateEventStatus(int windowSize, UserLifecycleEventImpl.Status status);

    /**
     * Deletes the events with the given status from the table.
     * 
     * @param status
     *            The status of the events to be deleted
     */
    public void deleteEventsByStatus(UserLifecycleEventImpl.Status status);
}
