package blackboard.platform.user.event;

/**
 * Represents the platform interface to register listeners for common events in Blackboard
 * related to the user object.
 */
public interface UserEventHandler 
{
    /**
     * Fires a logout event through the configured blackboard.platform.logoutEventHandler extension.
     * 
     * @param userEvent The {@link UserEvent} to be fired.
     */
    public void fireLogout(UserEvent userEvent);

    /**
     * Adds a {@link UserEventListener} to be notified when a particular event occurs in Blackboard.
     * 
     * @param listener The {@link UserEventListener} to be notified.
     */
    public void addListener(UserEventListener listener);

    /** 
     * Removes a {@link UserEventListener} from receiving notifications when an event occurs in blackboard.
     * 
     * @param listener The {@link UserEventListener} to be removed from the event notification process.
     */
    public void removeListener(UserEventListener listener);

    /** 
     * Returns whether or not this event source has listeners currently registered that would need notification
     * when a particular event occurs in Blackboard.
     * 
     * @return True if there are any listeners, false otherwise.
     */
    public boolean hasListeners();
}
