/*
 * Mutable holder for one user event's session id, user id, username and time.
 * UserEventQueuedOperation fills it from a queued task's arguments and passes it to the logout
 * handler. No setter checks its input, so any field may be null.
 */
package blackboard.platform.user.event;

import blackboard.persist.Id;

import java.util.Calendar;

public class UserEvent {

    /** Session Id  */
    private String _sessionId;

    /** The user id */
    private Id _userId;

    /** The user name */
    private String _username;

    /** The times the event occurred */
    private Calendar _eventTime;

    public String getSessionId() {
        return _sessionId;
    }

    public void setSessionId(String sessionId) {
        _sessionId = sessionId;
    }

    public Id getUserId() {
        return _userId;
    }

    public void setUserId(Id userId) {
        _userId = userId;
    }   

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public Calendar getEventTime() {
        return _eventTime;
    }

    public void setEventTime(Calendar eventTime) {
        _eventTime = eventTime;
    }
}
