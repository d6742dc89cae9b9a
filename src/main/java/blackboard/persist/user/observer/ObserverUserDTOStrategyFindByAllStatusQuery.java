/*
 * Finds observer DTOs with the all-status query. createQuery builds an
 * ObserverFindDTOByAllStatusQuery for the primary user, and executeQuery runs it on the database
 * persistence manager.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * ObserverUserDTOStrategyFindByAllStatusQuery
 */
public class ObserverUserDTOStrategyFindByAllStatusQuery extends ObserverUserDTOFindStrategy {

    /*
     * @see blackboard.persist.user.observer.ObserverUserDTOFindStrategy#createQuery(blackboard.data.user.User)
     */
    @Override
    protected Query createQuery(User aPrimaryUser) {
        return new ObserverFindDTOByAllStatusQuery(aPrimaryUser);

    }

    /**
     * executeQuery
     * 
     * @param aQuery Query
     */
    @Override
    protected void executeQuery(Query aQuery) throws PersistenceException {
        // Any other query type is rejected with an unchecked ObserverException, which runQuery
        // passes through unwrapped because it catches only PersistenceException.
        if (aQuery instanceof ObserverFindDTOByAllStatusQuery) {
            BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            aPersistenceManager.runDbQuery(aQuery);
        } else {
            throw new ObserverException("Query is not of type " + ObserverFindDTOByAllStatusQuery.class.getName());
        }

    }
}
