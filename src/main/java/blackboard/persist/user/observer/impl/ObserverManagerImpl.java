/*
 * Manages observer/observee associations. It creates associations in bulk from user names and
 * removes them from external id strings, gathering every per-target error into one
 * ObserverException. It orders any pair into observer then observee by system role before running
 * the associate or disassociate query from ObserverUserStrategyFactory. It also maintains the
 * "current_observee" user registry entry: it clears the entry when the current observee is
 * dissociated, replaces it when switching, and reads it to mark the current observee in DTO lists.
 */
package blackboard.persist.user.observer.impl;

import blackboard.data.registry.RegistryEntry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.SearchHelper;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserSearch;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.observer.Observee;
import blackboard.persist.user.observer.Observer;
import blackboard.persist.user.observer.ObserverDTO;
import blackboard.persist.user.observer.ObserverException;
import blackboard.persist.user.observer.ObserverManager;
import blackboard.persist.user.observer.ObserverType;
import blackboard.persist.user.observer.ObserverUserStrategyFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.authentication.UserRegistryDbUtil;
import blackboard.platform.user.impl.UserManagerImpl;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ObserverManagerImpl extends UserManagerImpl implements ObserverManager
{
  /**
   * Loaded once in the constructor from the "observer" bundle. It supplies the localized messages
   * for the self, already-associated, associate, switch and no-user errors.
   */
  private BbResourceBundle _bundle = null;
  
  public ObserverManagerImpl()
  {
    _bundle = BundleManagerFactory.getInstance().getBundle( "observer" );
  }

  public static final String REMOVE_ENTITLEMENT = "system.observer_user.DELETE";
  public static final String ASSOCIATE_ENTITLEMENT = "system.observer_user.CREATE";

  /**
   * Each target is handled independently, so successful associations stay in place even when other
   * targets fail. If anything failed, one ObserverException is thrown at the end. Example: targets
   * {"a", "a", primaryName} processes "a" once and records one self error for primaryName.
   */
  @Override
  public void associate(User primaryUser, String[] targets )
  {
    List<Exception> _errors = new ArrayList<Exception>();  
    User targetUser = null;
    
    // Loaded once before the loop, so only associations that existed before this call are reported
    // as already associated; repeats within the call are removed by the set below.
    List<User> associations = loadAssociationsAsUserByAllStatus(primaryUser);
    List<String> associationNames = new ArrayList<String>();
    
    for (User association : associations)
    {
      associationNames.add(association.getUserName());
    }

    String primaryName = primaryUser.getUserName();
    // The set drops duplicate names, and its iteration order, not the array order, decides the
    // order in which targets are processed and errors are listed.
    HashSet<String> targetSet = new HashSet<String>(Arrays.asList(targets));
    Iterator iterator = targetSet.iterator();
    String userName = null;
    
    while (iterator.hasNext()) 
    {
      userName = (String) iterator.next();
    
      // An empty name and the caller's own name are both reported with the same
      // "error.observer.self" message.
      if ( !StringUtil.isEmpty( userName ) && !userName.equals( primaryName ) )
      {
        if(associationNames.contains(userName))
        {
          _errors.add( new ObserverException( _bundle.getString( "error.observer.already.associated", primaryName, userName ) ) );
        }
        else
        {
          try
          {
            // A lookup failure surfaces as a PersistenceException and is reported as a no-user
            // error naming the target. A role mismatch raised by associateObserv is kept as it is.
            targetUser = UserDbLoader.Default.getInstance().loadByUserName(userName);
            associateObserv( primaryUser, targetUser );
          }
          catch ( ObserverException oe )
          {
            _errors.add( oe );
          }
          catch ( PersistenceException pe )
          {
            ObserverException badUserOe = badUserException( pe, userName );
            _errors.add( badUserOe );
          }                      
        }
      }
      else 
      {
        _errors.add( new ObserverException( _bundle.getString( "error.observer.self" ) ) );
      }
    }
    
    if ( _errors.size() > 0 )
    {
      // Joins every collected message, each prefixed with "<LI>", into the text of the single
      // thrown exception.
      StringBuilder errors = new StringBuilder();

      for ( Exception e : _errors )
        errors.append( "<LI>" + e.getMessage() );

      throw new ObserverException( errors.toString() );
    }
  }

  /**
   * Targets are external id strings rather than user names and are not deduplicated, so a repeated
   * id is processed once per occurrence. Errors are collected and thrown together exactly as in
   * associate.
   */
  @Override
  public void dissociate( User primaryUser, List<String> targets )
  {
    List<Exception> _errors = new ArrayList<Exception>();
    User targetUser = null;
    Id targetId;


    for ( String pkString : targets )
    {
      // Self-detection compares against the primary user's external id string, so the target must
      // be in the same external form to be recognised as self.
      if ( !StringUtil.isEmpty( pkString ) && !pkString.equals(primaryUser.getId().toExternalString()))
      {
        try
        {
          targetId = Id.generateId( User.DATA_TYPE, pkString );
          targetUser = UserDbLoader.Default.getInstance().loadById( targetId, null, true );
          dissociateObserv( primaryUser, targetUser );
        }
        catch ( ObserverException oe )
        {
          _errors.add( oe );
        }
        catch ( PersistenceException pe )
        {
          ObserverException badUserOe = badUserException( pe, pkString );
          _errors.add( badUserOe );
        }              
      }
      else 
      {
        _errors.add( new ObserverException( _bundle.getString( "error.observer.self" ) ) );
      }
    }

    if ( _errors.size() > 0 )
    {
      StringBuilder errors = new StringBuilder();

      for ( Exception e : _errors )
        errors.append( "<LI>" + e.getMessage() );

      throw new ObserverException( errors.toString() );
    }
  }

  /**
   * Argument order does not matter here or in the three methods below, because associateObserv and
   * dissociateObserv reorder the pair by role.
   */
  @Override
  public void associateObserver( User observee, User observer )
  {
    associateObserv( observer, observee );
  }

  @Override
  public void associateObservee( User observer, User observee )
  {
    associateObserv( observer, observee );
  }

  @Override
  public void dissociateObservee( User observer, User observee )
  {
    dissociateObserv( observer, observee );
  }

  @Override
  public void dissociateObserver( User observee, User observer )
  {
    dissociateObserv( observer, observee );
  }

  /**
   * If getOrderedObserverPair finds no valid ordering, it throws before the associate query runs,
   * so nothing is written.
   */
  private void associateObserv( User user1, User user2 )
  {
    User observer = null;
    User observee = null;
    List<User> associatePair = getOrderedObserverPair( user1, user2 );
    observer = associatePair.get( 0 );
    observee = associatePair.get( 1 );

    ObserverUserStrategyFactory.newAssociateQuery().runQuery( observer, observee );
    return;
  }

  /**
   * Orders the two users as an observer/observee pair.
   * 
   * @param user1
   * @param user2
   * @return A list holding the observer first and the observee second
   * @throws ObserverException If neither ordering forms a valid pair
   */
  private List<User> getOrderedObserverPair( User user1, User user2 ) throws ObserverException
  {
    User observer = null;
    User observee = null;
    List<User> observerPair = new ArrayList<User>();

    // user1 is tried as the observer first. Because isValidObservee rejects the OBSERVER role, at
    // most one ordering can succeed. Example: (student, observer) fails the first test because the
    // student lacks the OBSERVER role, passes the second, and yields [observer, student].
    if ( isValidObserver( user1 ) && isValidObservee( user2 ) )
    {
      observer = user1;
      observee = user2;
    }
    else if ( isValidObserver( user2 ) && isValidObservee( user1 ) )
    {
      observer = user2;
      observee = user1;
    }
    else
    {
      String msg = _bundle.getString( "error.observer.associate", user1.getUserName(), user2.getUserName() );
      throw new ObserverException( msg );
    }

    observerPair.add( observer );
    observerPair.add( observee );

    return observerPair;
  }

  /**
   * When the users' roles do not form a valid pair, the stored direction cannot be inferred, so
   * both directions are dissociated.
   */
  private void dissociateObserv( User user1, User user2 )
  {
    User observer = null;
    User observee = null;

    List<User> associatePair;
    try
    {
      associatePair = getOrderedObserverPair( user1, user2 );
    }
    catch ( ObserverException e )
    {
      dissociateOrderedPair( user1, user2 );
      dissociateOrderedPair( user2, user1 );
      return;
    }

    observer = associatePair.get( 0 );
    observee = associatePair.get( 1 );
    dissociateOrderedPair( observer, observee );
    return;
  }

  private void dissociateOrderedPair( User observer, User observee )
  {
    // The registry entry is cleared before the association is removed, so the observer is not left
    // pointing at a user it no longer observes. A failure to delete is ignored, and the
    // disassociate query still runs.
    if ( isMyCurrentObservee( observer, observee ) )
    {
      try
      {
        // This literal must match ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY, which the
        // insert and select paths use.
        UserRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndUserId( "current_observee", observer.getId() );
      }
      catch ( PersistenceException pe )
      {
        //no action;
      }
    }
    ObserverUserStrategyFactory.newDisassociateQuery().runQuery( observer, observee );
    return;
  }

  @Override
  public List<User> loadObservers()
  {
    // Users are selected by a role search on the "Observer" role. A persistence failure is logged
    // and then rethrown wrapped in an ObserverException.
    List<User> users = new ArrayList<User>();
    List<String> idList = new ArrayList<String>();
    idList.add( "Observer" );

    UserSearch roleSearch = SearchHelper.getRoleSearch( idList );
    try
    {
      users = UserDbLoader.Default.getInstance().loadByUserSearch( roleSearch );
    }

    catch ( PersistenceException pe )
    {
      StringBuilder exceptionMessage = new StringBuilder( "The Observers' info is not available." );
      ObserverException oe = new ObserverException( exceptionMessage.toString() , pe);
      LogServiceFactory.getInstance().logError( exceptionMessage.toString(), oe );
      throw oe;
    }

    return users;
  }

  @Override
  public List<ObserverType> loadObservees( ObserverType anObserver )
  {
    return loadObservees( anObserver.user() );
  }

  @Override
  public List<ObserverType> loadObservees( User anObserver )
  {

    StringBuilder exceptionMessage = new StringBuilder();
    List<User> bbusers = null;
    List<ObserverType> observees = new ArrayList<ObserverType>();
    try
    {
      // Each loaded user is wrapped as an Observee whose current observer is set to a new Observer
      // built from anObserver.
      bbusers = UserDbLoader.Default.getInstance().loadObservedByObserverId( anObserver.getId() );

      for ( User aUser : bbusers )
      {
        Observee anObservee = new Observee( aUser );
        anObservee.setCurrentObserver( new Observer( anObserver ) );
        observees.add( anObservee );
      }
    }

    catch ( KeyNotFoundException kfe )
    {
      exceptionMessage.append( anObserver.getUserName() ).append( " does not exist." );
      ObserverException oe = new ObserverException( exceptionMessage.toString(), kfe );
      LogServiceFactory.getInstance().logError( exceptionMessage.toString(), oe );
      throw oe;
    }
    catch ( PersistenceException pe )
    {
      exceptionMessage.append( "The Observees of" ).append( anObserver.getUserName() ).append( " are not available." );
      ObserverException oe = new ObserverException( exceptionMessage.toString(), pe );
      LogServiceFactory.getInstance().logError( exceptionMessage.toString(), oe );
      throw oe;
    }
    return observees;

  }

  @Override
  public List<ObserverDTO> loadAssociationsAsDTOByAvailableStatus( final User user )
  {
    // The query result is returned after setDTOCurrentObservee sets the current flag on its
    // entries.
    List<ObserverDTO> dtoList = ObserverUserStrategyFactory.newDTOFindByAvailableStatusQuery().runQueryForDTO( user );
    setDTOCurrentObservee( user, dtoList );
    return dtoList;
  }

  @Override
  public List<ObserverDTO> loadAssociationsAsDTOByAllStatus( final User user )
  {
    List<ObserverDTO> dtoList = ObserverUserStrategyFactory.newDTOFindByAllStatusQuery().runQueryForDTO( user );
    setDTOCurrentObservee( user, dtoList );
    return dtoList;
  }

  @Override
  public List<User> loadAssociationsAsUserByAllStatus( final User user )
  {
    return ObserverUserStrategyExecutor.newUserFindByAllStatusQuery().runQueryForUser( user );
  }

  @Override
  public List<User> loadAssociationsAsUserByAvailableStatus( final User user )
  {
    return ObserverUserStrategyExecutor.newUserFindByAvailableStatusQuery().runQueryForUser( user );
  }

  @Override
  public boolean isValidObserver( User observer )
  {
    boolean _validObserverRole = false;
    // Only the OBSERVER system role qualifies.
    if ( User.SystemRole.OBSERVER == observer.getSystemRole() )
    {
      _validObserverRole = true;
    }
    return _validObserverRole;
  }

  @Override
  public boolean isValidObservee( User observee )
  {
    boolean _validObserveeRole = false;
    User.SystemRole sysRole = observee.getSystemRole();
    // Every role except OBSERVER, SYSTEM_ADMIN and GUEST qualifies, so an observer can never be
    // paired with another observer.
    if ( !( User.SystemRole.OBSERVER == sysRole || User.SystemRole.SYSTEM_ADMIN == sysRole || User.SystemRole.GUEST == sysRole ) )
    {
      _validObserveeRole = true;
    }
    return _validObserveeRole;
  }

  @Override
  public void setCurrentObservee( User observer, String userName )
  {
    User targetUser = null;

    try
    {
      // A lookup failure is reported with the same switch error as any other failed switch.
      targetUser = UserDbLoader.Default.getInstance().loadByUserName( userName );
    }

    catch ( PersistenceException pe )
    {
      throw new ObserverException( _bundle.getString( "error.observer.switch" ), pe );
    }
    setCurrentObservee( observer, targetUser );
    return;
  }

  @Override
  public void setCurrentObservee( User observer, User observee )
  {
    // Three conditions must all hold: the observer has the observer role, the observee has a valid
    // role, and the observee is among the observer's available-status associations. Otherwise the
    // switch error is thrown without touching the registry.
    if ( isValidObserver( observer ) && isValidObservee( observee ) && isMyObservee( observer, observee ) )
    {
      // The observee's numeric primary key is stored as a decimal string, for example pk1 42
      // becomes "42". Later comparisons in isCurrentObservee use the same string form.
      String observeePk1 = ""+ ((PkId)observee.getId()).getPk1();
      try
      {        
        // The old entry is deleted before the insert so that the key holds a single value. Any
        // exception from either step is rethrown as the switch error.
        UserRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndUserId( "current_observee", observer.getId() );
        UserRegistryDbUtil.insertUserRegistryEntry( observer.getId(), ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY, observeePk1 );
      }
      catch ( Exception e )
      {
        throw new ObserverException( _bundle.getString( "error.observer.switch" ), e );
      }
    }
    else
    {
      throw new ObserverException( _bundle.getString( "error.observer.switch" ) );
    }
    return;
  }

  private void setDTOCurrentObservee(User observer, List<ObserverDTO> dtoList)
  {
    // Flags are set only for users with the observer role, and only when a current observee
    // exists. Otherwise every DTO keeps whatever flag it already had.
    if (isValidObserver( observer ))
    {
      User currentObservee = getCurrentObservee( observer );

      if( currentObservee != null )
      {
        Id currentId = currentObservee.getId();
        // Every DTO is given an explicit true or false. Example: DTO ids 5 and 7 with current 7
        // give 5 false and 7 true.
        for(ObserverDTO dto : dtoList )
        {
          boolean current = false;

          if(dto.getId().equals( currentId )) 
          {
            current = true;
          }
          
          // Ensure there's just only one value set for this user
          dto.setIsCurrentObservee( current );
        }
      }
    }
    
    return;
  }
  
  /**
   * Checks whether the observee is among the observer's available associations.
   *
   * @param observer
   * @param observee
   * @return true if the observee is associated with the observer
   */
  private boolean isMyObservee( User observer, User observee )
  {
    // Membership is tested by user name against available-status associations only, so an
    // associated user outside that status cannot be made current.
    List<User> observees = loadAssociationsAsUserByAvailableStatus( observer );
    boolean isMember = false;

    for ( User user : observees )
    {
      if ( user.getUserName().equals( observee.getUserName() ) )
      {
        isMember = true;
        break;
      }
    }
    return isMember;
  }

  private boolean isMyCurrentObservee( User observer, User observee )
  {
    String myPk1 = "" + ( (PkId) observee.getId() ).getPk1();
    return isCurrentObservee( observer, myPk1 );
  }

  @Override
  public boolean isMyCurrentObservee( User observer, ObserverDTO observee )
  {
    String myPk1 = "" + ( (PkId) observee.getId() ).getPk1();
    return isCurrentObservee( observer, myPk1 );
  }

  private boolean isCurrentObservee( User observer, String observeePk1 )
  {
    // The raw registry value is read first. If it is empty, because there is no entry or the read
    // failed, getCurrentObservee is used instead. With neither available, the answer is false.
    String currPk1 = getCurrentObserveeValue( observer );

    if ( StringUtil.isEmpty( currPk1 ) )
    {
      User current = getCurrentObservee( observer );
      if (current == null)
      {
        return false;
      }
      else
        currPk1 = "" + ( (PkId) current.getId() ).getPk1();
    }

    // Both sides are decimal pk1 strings, so "42" matches only "42".
    if ( !observeePk1.equals( currPk1 ) )
    {
      return false;
    }
    return true;
  }


  @Override
  public List<User> getCurrentObserveeAsList( final User observer )
  {
    return ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery().runQueryForUser( observer );
  }

  @Override
  public User getCurrentObservee( User observer )
  {
    // Only the first element of the list is used; an empty list yields null.
    User currentUser = null;
    List<User> currentList = getCurrentObserveeAsList( observer );
    if ( currentList.size() > 0 )
    {
      currentUser = currentList.get( 0 );
    }
    return currentUser;
  }

  // Gets the current user value if it exists in user registry
  private String getCurrentObserveeValue( User observer )
  {
    List<UserRegistryEntry> entries = null;
    try
    {
      // A persistence failure is swallowed here. Together with a missing or null first entry, it
      // makes the method return "", which the caller treats as "no stored value".
      entries = UserRegistryDbUtil.selectUserRegistryEntries( observer.getId(), ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY );
    }
    catch ( PersistenceException e )
    {
    }

    if ( null != entries && entries.size() > 0 )
    {
      RegistryEntry entry = entries.get( 0 );
      if ( entry != null )
      {
        return entry.getValue();
      }
    }

    return "";
  }

  @Override
  public List<Id> getCourseIdsObserversCanSeeTool( String applicationHandle, Id observeeUserId )
  {
    return ObserverUtil.getCourseIdsObserversCanSeeTool( applicationHandle, observeeUserId );
  }

  /**
   * Builds an ObserverException telling that the indicated user could not be found, including the cause's message.
   *
   * @param e The exception raised while loading the user
   * @param userString The user name or id that was looked up
   * @return ObserverException
   */
  private ObserverException badUserException( Exception e, String userString )
  {
    // The no-user message naming userString is combined with the cause's message through the
    // "common.pair.colon" pattern of the "common" bundle.
    String eNoUser = _bundle.getString( "error.observer.no_user", userString );
    String userError = BundleManagerFactory.getInstance().getBundle( "common" ).getString( "common.pair.colon", eNoUser, e.getMessage() );
    return new ObserverException( userError );
  }
  
}
