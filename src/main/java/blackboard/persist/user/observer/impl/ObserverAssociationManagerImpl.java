package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.observer.ObserverAssociationManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A business wrapper that calls to find Observer user objects and uses the user objects to find other data.
 */

public class ObserverAssociationManagerImpl implements ObserverAssociationManager
{

  /**
   * This name format is used for display, and the comparator uses the same SHORT_SURNAME form when
   * sorting.
   */
  public static final BbLocale.Name NAME_FORMAT = BbLocale.Name.SHORT_SURNAME;

  public static final String CURRENT_OBSERVEE_KEY = "current_observee";

  /**
   * Returns a List of the users the indicated user can associate with, restricted to available status,
   * sorted by name.
   * 
   * @param aUser
   *          The User who would like to associate with observees.
   * @return
   *   A List of Users, each of which is available for the current user to associate with.
   */
  @Override
  public List<User> loadUsersByAvailableStatus( final User aUser )
  {
    List<User> observeeList = ObserverUserStrategyExecutor.newUserFindByAvailableStatusQuery().runQueryForUser( aUser );
    if ( observeeList != null )
    {
      // The sort happens in place on the list the query returned, and a null list is passed
      // through unsorted.
      Collections.sort( observeeList, NAME_COMPARATOR );
    }
    return observeeList;
  }

  /**
   * Returns a List of the users the indicated user can associate with, in any status, sorted by name.
   * 
   * @param aUser
   *          The User who would like to associate with observees.
   * @return
   *   A List of Users, each of which which the current user sees in association views.
   */
  @Override
  public List<User> loadUsersByAllStatus( final User aUser )
  {
    List<User> observeeList = ObserverUserStrategyExecutor.newUserFindByAllStatusQuery().runQueryForUser( aUser );
    if ( observeeList != null )
    {
      Collections.sort( observeeList, NAME_COMPARATOR );
    }
    return observeeList;
  }

  /**
   * Load a list of users that represents the current observee or an empty list;
   * 
   * @param observer
   *          The user who might be observing.
   * @return
   *   The observee that is current for the indicated observer or an empty list.
   */
  @Override
  public List<User> loadCurrentObserveeAsList( final User observer )
  {
    return ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery().runQueryForUser( observer );
  }

  /**
   * Load a list of users that represents the current observee or an empty list;
   * 
   * @param observerId
   *            The Id of the user who might be observing.
   * @return
   *   The observee that is current for the indicated observer or an empty list.
   */
  @Override
  public List<User> loadCurrentObserveeAsList( final Id observerId )
  {
    return ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery().runQueryForUser( observerId );
  }

  /**
   * Return a List of Users who are returned by <code>loadUsersByAvailableStatus()</code>.
   * 
   * @param observer
   *          The observer user
   * @return
   *   A list of users still available to the indicated user
   */
  @Override
  public List<User> getAvailableObservees( final User observer )
  {
    return loadUsersByAvailableStatus( observer );
  }

  /**
   * Return a List of Users who are returned by <code>loadUsersByAvailableStatus()</code>, for the current user.
   * 
   * @return
   *   A list of users still available to the current user
   */
  @Override
  public List<User> getAvailableObservees()
  {
    return loadUsersByAvailableStatus( ContextManagerFactory.getInstance().getContext().getUser() );
  }

  /**
   * Return a String that contains the name of the current observee of the currently logged in user.
   *
   * @return
   *   The name of the user who is current as observee of the currently logged in user, or null
   */
  @Override
  public String getCurrentObserveeName()
  {
    return getCurrentObserveeName( ContextManagerFactory.getInstance().getContext().getUser() );
  }

  /**
   * Return a String that contains the name of the current observee for the indicated observer
   *
   * @param observer
   *          The user who is an observer
   * @return
   *   The name of the user who is current as observee for the indicated observer, or null
   */
  @Override
  public String getCurrentObserveeName( final User observer )
  {
    List<User> current = loadCurrentObserveeAsList( observer );
    String name = null;
    // An empty list means there is no current observee, and the method then returns null.
    if( current.size() > 0 )
    {
      name = getObserveeName( current.get( 0 ) );
    }

    return name;
  }

  /**
   * Return a String containing the name of indicated observee, formatted with <code>NAME_FORMAT</code>.
   * 
   * @param observee
   *          The user who's name we want
   * @return
   *   The formatted name of the user
   */
  @Override
  public String getObserveeName( final User observee )
  {
    String name = LocaleManagerFactory.getInstance().getLocale().formatName( observee, NAME_FORMAT );
    return name;
  }

  /**
   * True if indicated observee is the current observee of the indicated observer.
   * 
   * @param observer
   *          The user who is candidate to be current observer
   * @param observee
   *          The user who is candidate to the current observee on behalf of the observer
   * @return
   *   True if the indicated observee is the current observee for the indicated observer
   */
  @Override
  public boolean getIsCurrentObservee( final User observer, final User observee )
  {
    List<User> current = loadCurrentObserveeAsList( observer );

    // Users are matched by user name rather than by Id.
    return current.size() > 0 && current.get( 0 ).getUserName().equals( observee.getUserName() );
  }

  /**
   * True if indicated user is the current observee of the current user.
   * 
   * @param observee
   *          The user who is candidate to be observee
   * @return
   *   True if user is the current observee for the current user
   */
  @Override
  public boolean getIsCurrentObservee( final User observee )
  {
    return getIsCurrentObservee( ContextManagerFactory.getInstance().getContext().getUser(), observee );
  }

  /**
   * Names are formatted with the current locale on every comparison and compared
   * case-insensitively, so the order depends on the locale.
   */
  private static final Comparator<User> NAME_COMPARATOR = new Comparator<User>()
  {
    @Override
    public int compare( User o1, User o2 )
    {
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatName( o1, BbLocale.Name.SHORT_SURNAME ).compareToIgnoreCase( locale.formatName( o2, BbLocale.Name.SHORT_SURNAME ) );
    }
  };
}
