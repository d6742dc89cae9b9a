package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

public class ObserverFindByAvailableStatusQuery extends ObserverSimpleFindQuery
{

  /**
   * Constructor that simply passes its arguments to the super
   *
   * @param map
   *          The map representing how Java maps to a SQL query
   * @param alias
   *          The database alias of the primary table for this type.
   */
  public ObserverFindByAvailableStatusQuery( DbObjectMap map, String alias )
  {
    super( map, alias );
  }
  
  /**
   * Constructor that creates the ObserverSearchQuery
   * 
   * @param primaryUser  The user that is the observer lookup as prime
   */
  public ObserverFindByAvailableStatusQuery( User primaryUser )
  {
    super( primaryUser );
    return;
  }
  
  /**
   * Returns the sub-criterion that requires the user to have a row status of 0, namely to be 'active'.
   *
   * @param aCriteria
   *          The builder that will help us
   * @param aTableAlias
   *          The alias of the user table
   *
   * @return
   *   A criterion that restricts return values to only active users (namely, where the RowStatus is active)
   */
  @Override
  protected Criterion getUserRowStatus( final Criteria aCriteria, final String aTableAlias )
  {
    // Only users with a row status of 0 (active) are returned.
    return aCriteria.createBuilder( aTableAlias ).equal( "RowStatus", Integer.valueOf( 0 ) );      
  }
  
  /**
   * Adds the user to the results only if it forms a valid observer/observee pair with the primary user:
   * one of the two must be an observer and the other one must be able to be an observee.
   * 
   * @param aUser
   *          The user object to store
   */
  @Override
  public void addResult( final Object aUser )
  {
    // The pair may run in either direction, because the primary user can be either the observer or
    // the observee.
    User primaryUser = getPrimaryUser();
    
    // Assertion here that either the primaryUser or the aUser is an observer
    if(( isObserver( primaryUser ) && canBeObservee(( User )aUser )) ||
       ( canBeObservee( primaryUser ) && isObserver(( User )aUser )))
    {
      super.addResult( aUser );
    }
    
    return;
  }
}
