/*
 * Finds observer DTOs with the available-status query. createQuery builds an
 * ObserverFindDTOByAvailableStatusQuery for the primary user, and executeQuery runs it on the
 * database persistence manager.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * ObserverUserDTOStrategyFindByAvailableStatusQuery
 */
public class ObserverUserDTOStrategyFindByAvailableStatusQuery extends ObserverUserDTOFindStrategy {

    /*
     * @see blackboard.persist.user.observer.ObserverUserDTOFindStrategy#createQuery(blackboard.data.user.User)
     */
    @Override
    protected Query createQuery(User aPrimaryUser) {
        return new ObserverFindDTOByAvailableStatusQuery(aPrimaryUser);

    }

    /**
     * executeQuery
     * 
     * @param aQuery Query
     */
    @Override
    protected void executeQuery(Query aQuery) throws PersistenceException {
        // Only the matching query type runs; a mismatch throws ObserverException, which escapes
        // runQuery unwrapped since only PersistenceException is caught there.
        if (aQuery instanceof ObserverFindDTOByAvailableStatusQuery) {
            BbPersistenceManager aPersistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            aPersistenceManager.runDbQuery(aQuery);

        } else {
            throw new ObserverException("Query is not of type " + ObserverFindDTOByAvailableStatusQuery.class.getName());
        }

    }
}
