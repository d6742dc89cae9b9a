package blackboard.platform.user.event;

import java.util.List;

/**
 * 
 * The Dispatcher will be responsible for handling the details of broadcasting the batches of events to waiting
 * consumers.  
 *
 */
public interface UserLifecycleEventDispatcher {

    /**
     * Returns true if all events processed successfully.
     * 
     * @param events
     */
    public boolean dispatchEvents(List<UserLifecycleEvent> events);
}
