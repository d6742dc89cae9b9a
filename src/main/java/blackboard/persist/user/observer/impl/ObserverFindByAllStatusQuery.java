package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

/**
 * A subclass of the regular generator for the associated query types, which accepts users in any row status.
 *
 */
public class ObserverFindByAllStatusQuery extends ObserverSimpleFindQuery
{

  /**
   * Constructor that simply passes its arguments to the super
   *
   * @param map
   *          The map representing how Java maps to a SQL query
   * @param alias
   *          The database alias of the primary table for this type.
   */
  public ObserverFindByAllStatusQuery( DbObjectMap map, String alias )
  {
    super( map, alias );
  }

  /**
   * Constructor that creates the ObserverSearchQuery
   * 
   * @param primaryUser  The user that is the observer lookup as prime
   */
  public ObserverFindByAllStatusQuery( User primaryUser )
  {
    super( primaryUser );
  }

  /**
   * Returns the sub-criterion for the user's row status.
   * <p>
   * The criterion returned only requires the row status to be set, so any value is accepted.
   *
   * @param aCriteria
   *          The builder that will help us
   * @param aTableAlias
   *          The alias of the user table
   *
   * @return
   *   A criterion that requires a non-null row status
   */
  @Override
  protected Criterion getUserRowStatus( final Criteria aCriteria, final String aTableAlias )
  {
    // Any non-null row status passes, so disabled and deleted users are included as well.
    return aCriteria.createBuilder( aTableAlias ).isNotNull( "RowStatus" );
  }
}
