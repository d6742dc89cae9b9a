package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.platform.log.LogServiceFactory;

import java.util.List;

/**
 * ObserverUserStrategy
 */
public abstract class ObserverUserStrategy {

	/**
	 * runQuery
	 * @param anObserver User
	 * @param anObservee User
	 */
	public void runQuery(User anObserver, User anObservee) {
		//default implementation do nothing.
	}
	
	/**
	 * runQueryForUser
	 * @param aUser User
	 * @return List<User>
	 */
	public List<User> runQueryForUser(User aUser) {
		//default implementation returns null.
		return null;
	}
	
	/**
	 * runQueryForUser
	 * @param aUserId Id
	 * @return List<User>
	 */
	public List<User> runQueryForUser(Id aUserId) 
    {
        //default implementation returns null.
		return null;
    }
	
	/**
	 * runQueryForDTO
	 * @param aUser User
	 * @return List<? extends ObserverUserType>
	 */
    public List<? extends ObserverUserType> runQueryForDTO(User aUser) 
    {
    	// Returns null when a subclass does not override it; the factory's convertFrom would then
    	// throw on the null list.
    	return null;
    }
    
    /**
     * runQuery
     * @param aQuery Query
     */
    protected void runQuery(Query aQuery)    
    {
        try
        {
        	executeQuery(aQuery);
        } 
        catch (PersistenceException pe)     
        {
        	// The message carries the cause's text, and the same message is logged and thrown so
        	// the log and the exception agree.
        	StringBuilder exceptionMessage = new StringBuilder("The users' info is not available: ");
        	exceptionMessage.append(pe.getMessage());
        	ObserverUserException oe = new ObserverUserException(exceptionMessage.toString(), pe);
        	LogServiceFactory.getInstance().logError(exceptionMessage.toString(), oe);
            // Converts the checked failure to unchecked, so public runQuery methods need no throws
            // clause.
            throw oe;
        }
    }
    
    /**
     * executeQuery
     * @param aQuery Query
     */
    protected abstract void executeQuery(Query aQuery) throws PersistenceException;
}
