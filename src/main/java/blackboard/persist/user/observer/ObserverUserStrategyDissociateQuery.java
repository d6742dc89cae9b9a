/*
 * Removes the link between an observer and an observee. The inherited runQuery(observer, observee)
 * calls createQuery, which builds an ObserverDissociateQuery from the two users' Ids, and then
 * runs that query on the database persistence manager.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * ObserverUserStrategyDissociateQuery
 */
public class ObserverUserStrategyDissociateQuery extends ObserverUserUpdateStrategy {

    /*
     * (non-Javadoc)
     * @see blackboard.persist.user.observer.ObserverUserUpdateStrategy#createQuery(blackboard.data.user.User, blackboard.data.user.User)
     */
    @Override
    protected Query createQuery(User anObserver, User anObservee) {
        // Argument order matters: the observer's Id goes first and the observee's Id second.
        return new ObserverDissociateQuery(anObserver.getId(), anObservee.getId());
    }

    /**
     * executeQuery
     * 
     * @param aQuery Query
     */
    @Override
    protected void executeQuery(Query aQuery) throws PersistenceException {
        // Any other query type throws ObserverException instead of running, and runQuery does not
        // wrap it.
        if (aQuery instanceof ObserverDissociateQuery) {
            BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            aPersistenceManager.runDbQuery(aQuery);

        } else {
            throw new ObserverException("Query is not of type " + ObserverDissociateQuery.class.getName());
        }

    }

}
