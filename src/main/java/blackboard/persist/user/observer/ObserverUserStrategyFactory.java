package blackboard.persist.user.observer;

import blackboard.data.user.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ObserverUserStrategyFactory
 */
public final class ObserverUserStrategyFactory {

	/**
	 * Each factory instance holds one strategy, and every run call delegates to it.
	 */
	private ObserverUserStrategy _observUserStrategy = null;	
	
	/**
	 * Default constructor - == newLoadCurrentObserveeQuery
	 */
	private ObserverUserStrategyFactory() {
	}

	/**
	 * private constructor
	 * @param anObservUserStrategy ObserverUserStrategy
	 */
	private ObserverUserStrategyFactory(ObserverUserStrategy anObservUserStrategy){
		_observUserStrategy = anObservUserStrategy;
	}

	/**
	 * newAssociateQuery
	 * @return ObserverUserStrategyFactory
	 */
	public static ObserverUserStrategyFactory newAssociateQuery() {
		return new ObserverUserStrategyFactory(new ObserverUserStrategyAssociateQuery());	
	}

	/**
	 * newDisassociateQuery
	 * @return ObserverUserStrategyFactory
	 */
	public static ObserverUserStrategyFactory newDisassociateQuery() {
		return new ObserverUserStrategyFactory(new ObserverUserStrategyDissociateQuery());	
	}

	/**
	 * runQuery
	 * @param anObserver User
	 * @param anObservee User
	 */
	public void runQuery(User anObserver, User anObservee) {
		// Throws NullPointerException for a factory built by newLoadCurrentObserveeQuery, whose
		// strategy is null. Only update strategies act here; the find strategies inherit a no-op.
		_observUserStrategy.runQuery(anObserver, anObservee);	
	}
	
	/**
	 * newDTOFindByAllStatusQuery
	 * @return ObserverUserStrategyFactory
	 */
	public static ObserverUserStrategyFactory newDTOFindByAllStatusQuery() {
		return new ObserverUserStrategyFactory(new ObserverUserDTOStrategyFindByAllStatusQuery());	
	}
	

	/**
	 * Returns a factory without a strategy.
	 * 
	 * @return ObserverUserStrategyFactory
	 */
	public static ObserverUserStrategyFactory newLoadCurrentObserveeQuery() 
	{
		//currently - _observUserStrategy is not implemented.
		return new ObserverUserStrategyFactory(null);
	}
	
	/**
	 * newDTOFindByAvailableStatusQuery
	 * @return ObserverUserStrategyFactory
	 */
	public static ObserverUserStrategyFactory newDTOFindByAvailableStatusQuery() {
		return new ObserverUserStrategyFactory(new ObserverUserDTOStrategyFindByAvailableStatusQuery());	
	}
	
    /**
     * runQueryForDTO
     * 
     * @see blackboard.persist.user.observer.ObserverUserStrategy#runQueryForDTO(blackboard.data.user.User)
     * @param aUser
     *            User
     * @return List<ObserverDTO>
     */
	public List<ObserverDTO> runQueryForDTO(User aUser) 
	{
		// Throws NullPointerException if the strategy returns null, as the base runQueryForDTO
		// does for update strategies.
		return convertFrom(_observUserStrategy.runQueryForDTO(aUser));
	}
	
    /**
     * convertFrom
     * 
     * @param weiredGenerics List<? extends ObserverUserType>
     * @return List<ObserverDTO>
     */
   	private List<ObserverDTO> convertFrom(List<? extends ObserverUserType> weiredGenerics) 
	{
		List<ObserverDTO> observers = new ArrayList<ObserverDTO>();
		Iterator<? extends ObserverUserType> oIterator = weiredGenerics.iterator();

		while(oIterator.hasNext()) 
		{
			// Every element must be an ObserverDTO, otherwise ClassCastException is thrown.
			observers.add((ObserverDTO)oIterator.next());
		}
		return observers;
	}
}
