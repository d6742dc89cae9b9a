package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.impl.Query;

/**
 * ObserverUserUpdateStrategy
 */
public abstract class ObserverUserUpdateStrategy extends ObserverUserStrategy {

    /**
     * runQuery
     * 
     * @param anObserver
     *            User
     * @param anObservee
     *            User
     */
    @Override
    public void runQuery(User anObserver, User anObservee) {
        // An update goes through the shared runQuery, so a persistence failure is logged and
        // rethrown as ObserverUserException.
        runQuery(createQuery(anObserver, anObservee));
    }

    /**
     * createQuery
     * 
     * @param anObserver
     *            User
     * @param anObservee
     *            User
     * @return Query
     */
    protected abstract Query createQuery(User anObserver, User anObservee);

}
