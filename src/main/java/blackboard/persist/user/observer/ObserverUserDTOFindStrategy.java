/*
 * Template for DTO lookups: runQueryForDTO builds a subclass query for the user and runs it
 * through the inherited runQuery, which turns PersistenceException into ObserverUserException. It
 * then loads the results.
 */
package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.user.observer.impl.ObserverSimpleFindQuery;

import java.util.List;

/**
 * ObserverUserDTOFindStrategy
 */
public abstract class ObserverUserDTOFindStrategy extends ObserverUserStrategy {

    /**
     * runQueryForDTO
     * 
     * @see blackboard.persist.user.observer.ObserverUserStrategy#runQueryForDTO(blackboard.data.user.User)
     * @param aUser
     *            User
     * @return List<? extends ObserverUserType>
     */
    @Override
    public List<? extends ObserverUserType> runQueryForDTO(User aUser) {
        Query aQuery = createQuery(aUser);

        runQuery(aQuery);

        // The cast requires createQuery to return an ObserverSimpleFindQuery; any other Query
        // fails here with ClassCastException.
        return new QueryLoader<ObserverDTO>().getResults((ObserverSimpleFindQuery) aQuery);
    }

    /**
     * createQuery
     * 
     * @param aUser
     *            User
     * @return Query
     */
    protected abstract Query createQuery(User aUser);

}
