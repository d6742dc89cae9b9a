package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.persist.user.observer.impl.ObserverSimpleFindQuery;

/**
 * ObserverSimpleFindDTOQuery
 * <br> Find query whose results are converted to observer DTOs.
 */
public abstract class ObserverSimpleFindDTOQuery extends ObserverSimpleFindQuery {
	
	/**
	 * Constructs this query from the given map and table alias.
	 */
	public ObserverSimpleFindDTOQuery(DbObjectMap map, String alias) {
		// Builds the query from an explicit map and table alias instead of a primary user.
		super(map, alias);
	}

	/**
	 * ObserverSimpleFindDTOQuery constructor.
	 * @param primaryUser User to find associated O|Observees for.
	 * @param aDbObjectMap : set of allowable fields.
	 */
	public ObserverSimpleFindDTOQuery(User primaryUser, DbObjectMap aDbObjectMap) {
		super(primaryUser, aDbObjectMap);
	}
	
	/**
	 * ObserverSimpleFindDTOQuery constructor.
	 * @param primaryUser User to find associated Observers for.
	 */
	public ObserverSimpleFindDTOQuery(User primaryUser) {
		// Uses the reduced user map so only the columns the DTO needs are selected.
		super(primaryUser, getFilteredUserMap());
	}
	
	 /* 
     * Convert from the bb DB object to the DTO object.
     * @see blackboard.persist.impl.DbObjectQuery#convertTo(java.lang.Object)
     */
    @Override
    protected Object convertTo(Object anObject)
    {
        // Each result row must be a User; any other type makes the cast fail.
        return ObserverDTOHandler.createObserverDTO((User) anObject);
    }
	/**
	 * getFilteredUserMap
	 * 
	 * @return the user map restricted to the fields needed for observer DTOs.
	 */
	public static FilteredDbObjectMap getFilteredUserMap()
    {
        // Names must match UserDbMap field names; the DTO conversion and the RowStatus and
        // IsAvailable checks read from these columns.
        String _fields[] = 
        {
        	"id",
            "FamilyName",
			"GivenName",
            "Email",
			"UserName",
			"RowStatus",	
			"IsAvailable",
			"SystemRole",
			"LastLoginDate"
        };
        return new FilteredDbObjectMap(UserDbMap.MAP, _fields);
    }
}
