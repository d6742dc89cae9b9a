/*
 * Returns a new UserEventManagerImpl on every call; no instance is cached or shared.
 */
package blackboard.platform.user.event;

import blackboard.platform.user.event.impl.UserEventManagerImpl;

public class UserEventManagerFactory {

    public static UserEventManager getInstance()
    {
        return new UserEventManagerImpl();
    }
}
