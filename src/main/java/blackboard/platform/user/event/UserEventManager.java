/*
 * Declares one operation: recording a logout for a user, name, time and session.
 */
package blackboard.platform.user.event;

import blackboard.persist.Id;

import java.util.Calendar;

public interface UserEventManager {

    public void createLogoutEvent(Id userId, String name, Calendar eventTime, String sessionId);

}
