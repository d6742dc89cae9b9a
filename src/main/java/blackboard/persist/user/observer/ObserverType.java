/*
 * Exposes a single User through user() for whatever implements it.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;

public interface ObserverType {
    /**
     * user
     * 
     * @return User
     */
    public User user();
}
