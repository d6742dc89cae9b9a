/*
 * Runs queued user tasks. execute unpacks the task's serialized argument map and, for a
 * USER_LOGOUT task, rebuilds a UserEvent from it and passes it to the configured logout handler.
 * Errors are logged, not rethrown, and logout tasks are deleted as soon as they run.
 */
package blackboard.platform.user.event;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import java.util.Calendar;
import java.util.Map;

public class UserEventQueuedOperation extends BaseQueuedOperation {

    /**
     * Keys into the deserialized argument map. Whatever enqueues a logout task must store values
     * under these keys, with the user id as a String and the event time as a Calendar, or the
     * casts in fireLogout fail.
     */
    public static final String USER_ID_ARG = "userIdArg";
    public static final String USERNAME_ARG = "usernameArg";
    public static final String EVENT_TIME_ARG = "userEventTimeArg";
    public static final String SESSION_ID_ARG = "sessionIdArg";
    
    /** 
	 *
     * @see blackboard.platform.queue.QueuedOperation#execute()
     */
    @Override
    public String execute() {
        try {
            Map<String, Object> _props = (Map<String, Object>) ObjectSerializer.deSerializeObject(this._task.getArguments());
            // Any other task type deserializes its arguments but does nothing further.
            if (this._task.getType() == QueueTask.Type.USER_LOGOUT) {
                fireLogout(_props);
            }
        } catch(PersistenceException e) {
            LogServiceFactory.getInstance().logError("", e);
        }
        // Null is returned whether or not the logout was delivered.
        return null;
    }
    
    /**
     * @throws PersistenceException 
     * 
     */
    private void fireLogout(Map<String, Object> props) throws PersistenceException {

        try {
            UserEvent event = new UserEvent();
            // The stored id string is turned back into an Id of the User data type.
            event.setUserId(Id.generateId(User.DATA_TYPE, (String)props.get(USER_ID_ARG)));
            event.setUsername((String)props.get(USERNAME_ARG));
            event.setEventTime((Calendar)props.get(EVENT_TIME_ARG));
            event.setSessionId((String)props.get(SESSION_ID_ARG));
            
            UserEventHandler handler = UserEventHandlerFactory.getLogoutHandlerInstance();
            handler.fireLogout(event);
        } catch(ExtensionInstantiationException e) {
            LogServiceFactory.getInstance().logError("Could not get LogoutEventHandler extension", e);
            
        }
    }    
    
    /** 
	 *
     * @see blackboard.platform.queue.QueuedOperation#isDeleteTaskImmediately()
     */
    @Override
    public boolean isDeleteTaskImmediately() {

        //log out occurrences are not persisted, removed immediately when executed
        if (this._task.getType() == QueueTask.Type.USER_LOGOUT) {
            return true;
        }
        return false;
    }

}
