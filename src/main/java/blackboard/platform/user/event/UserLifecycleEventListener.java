package blackboard.platform.user.event;

/**
 * Consumer that receives user lifecycle events one at a time.
 */
public interface UserLifecycleEventListener {

    /**
     * Processes a single user lifecycle event.
     * 
     * @param event
     */
    boolean processUserEvent(UserLifecycleEvent event) throws Exception;
}
