/*
 * Drains the user lifecycle event table in rounds. Each round marks a window of events IN_PROCESS,
 * reads them back, hands them to the dispatcher and deletes them. Rounds stop when nothing is left
 * or the per-run cap is reached.
 */
package blackboard.platform.user.event;

import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.event.impl.UserLifecycleEventDispatcherFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.List;
import java.util.Properties;

/**
 * Task that invokes the actual user lifecycle dispatch implementation.
 * 
 *
 */

public class UserLifecycleEventDispatcherTask extends SingletonTimerTask {

    private static Log _log = LogServiceFactory.getInstance().getDefaultLog();


    public static final String USEREVENTS_EVENT_WINDOW_SIZE_KEY = "userevents.event.window.size";
    public static final String USEREVENTS_MAX_EVENTS_PER_DISPATCH_KEY = "userevents.max.events.per.dispatch";
    public static final String LOCK_ID = "bb.userlifecycleevent.dispatcher";

    private int _eventsPerDispatch = 500;
    private int _eventWindowSize = 50;


    public UserLifecycleEventDispatcherTask() {

        super(LOCK_ID);
    }
    
    
    @Override
    public void init(TaskDescriptor taskDescriptor) {

        super.init(taskDescriptor);

        Properties props = taskDescriptor.getTaskProperties();

        // Both properties must be present and numeric, or Integer.parseInt throws
        // NumberFormatException and init fails. Once init runs, the field defaults no longer
        // apply.
        setEventsPerDispatch( Integer.parseInt(props.getProperty(USEREVENTS_MAX_EVENTS_PER_DISPATCH_KEY)) );
        setEventWindowSize( Integer.parseInt(props.getProperty(USEREVENTS_EVENT_WINDOW_SIZE_KEY)) );
    }


    @Override
    public void execute() throws Exception {

        int eventsProcessedSoFar = 0;

        // The cap is checked only before each round, so a run can overshoot it by up to one
        // window. With a cap of 120 and a window of 50, rounds start at 0, 50 and 100, for 150
        // events in all.
        while( eventsProcessedSoFar < _eventsPerDispatch )
        {
            UserLifecycleEventManagerFactory.getInstance().updateEventStatus(_eventWindowSize,
                    UserLifecycleEventImpl.Status.IN_PROCESS);

            // Every IN_PROCESS event is read, not only those just marked, so rows left IN_PROCESS
            // by an interrupted earlier run join this batch.
            List<UserLifecycleEvent> events = UserLifecycleEventManagerFactory.getInstance()
                    .getEventsByStatus(UserLifecycleEventImpl.Status.IN_PROCESS);

            if(events.isEmpty())
            {
                break;
            }

            boolean allSuccess = UserLifecycleEventDispatcherFactory.getInstance().dispatchEvents(events);

            if(!allSuccess)
            {
                _log.logWarning("UserLifecycleEventDispatcherTask: One or more events did not process successfully.");
            }


            // Events are deleted even when dispatch reported failures, so a failed event is only
            // logged and never retried.
            UserLifecycleEventManagerFactory.getInstance().deleteEventsByStatus(UserLifecycleEventImpl.Status.IN_PROCESS);

            eventsProcessedSoFar += events.size();
        }
    }

    public void setEventsPerDispatch(int eventsPerDispatch) {
        this._eventsPerDispatch = eventsPerDispatch;
    }

    public void setEventWindowSize(int eventWindowSize) {
        this._eventWindowSize = eventWindowSize;
    }
}
