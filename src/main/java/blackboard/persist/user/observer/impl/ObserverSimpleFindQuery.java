/*
 * Builds a join query from a user map, aliased u, to the observer association map, aliased
 * obs_user, restricted to rows linked to one primary user. The join and filter columns depend on
 * that user's role and are set by prepareKeys. Subclasses supply a row-status criterion through
 * getUserRowStatus, and transformRow passes each column through convertTo, unwrapping
 * single-column rows.
 */
package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ObserverSimpleFindQuery extends SimpleJoinQuery
{
  public ObserverSimpleFindQuery(DbObjectMap aDbObjectMap, String aPrimaryTableAlias)
  {
    super(aDbObjectMap, aPrimaryTableAlias);
  }

  /**
   * Query constructor. Constructs query based information abut primary object and
   * DbObjectMap of mapping table
   * 
   * @param aPrimaryUser - primary user participating in observer-observee relationship
   * @param aDbObjectMap - DbObjectMap to apply for primary mapping table
   */
  public ObserverSimpleFindQuery(User aPrimaryUser, DbObjectMap aDbObjectMap)
  {
    this(aDbObjectMap, _primaryTableAlias);
    _primaryUser = aPrimaryUser;
    // prepareKeys must run here, before addJoin reads _joinKey and the where clause reads
    // _whereKey.
    prepareKeys();

    Join aJoin = addJoin(JoinType.Inner, ObserverAssociationDbMap.MAP,
        _joinedTableAlias, _joinKey, "id", false);
    // For an observer with id 7 the filter is ObserverId = 7 with the join through UsersId, which
    // reaches that observer's observees; for any other role the filter is UsersId = the user's id
    // with the join through ObserverId.
    Criteria aCriteria = aJoin.getCriteria();
    
    // Add where clause
    Criterion aWhereCriterion = aCriteria.equal(_whereKey,
        _primaryUser.getId());
    // Called during this constructor, so an override runs before the subclass's own fields are
    // initialised and must not rely on them.
    Criterion aUserRowStatusCriterion = getUserRowStatus(aCriteria, _primaryTableAlias);
    setFindCriteria(aCriteria, aWhereCriterion, aUserRowStatusCriterion);
  }
  
  /**
   * Query constructor. Constructs query based information abut primary object,
   * using the unfiltered user map
   * 
   * @param aPrimaryUser - primary user participating in observer-observee relationship
   */
  public ObserverSimpleFindQuery(User aPrimaryUser)
  {
    this(aPrimaryUser, UserDbMap.MAP);
   }

  protected abstract Criterion getUserRowStatus(Criteria aCriteria, String aPrimaryTableAlias);

  /**
   * A row [x] returns x itself, a row [x, y] returns a list of both converted values, and an empty
   * row returns an empty list.
   */
  @SuppressWarnings("unchecked")
  protected Object transformRow(List aRow)
  {
    List aResultValue = new ArrayList(aRow.size());
    for (Iterator iter = aRow.iterator(); iter.hasNext();)
    {
      Object anObject = (Object) iter.next();
      aResultValue.add(convertTo(anObject));
    }

    if (aResultValue.size() == 1)
    {
      return aResultValue.get(0);
    }
    return aResultValue;
  }

  protected Object convertTo(Object anObject)
  {
    return anObject;
  }

  private void setFindCriteria(Criteria aCriteria, Criterion... oCriteria)
  {
    for (Criterion aCriterion : oCriteria)
    {
      aCriteria.add(aCriterion);
    }
  }

  protected boolean isObserver(User aUser)
  {
    return aUser.getSystemRole() == User.SystemRole.OBSERVER;
  }

  /**
   * True for any role except observer, system admin and guest.
   */
  protected boolean canBeObservee(User aUser)
  {
    if (aUser.getSystemRole() != User.SystemRole.OBSERVER
        && aUser.getSystemRole() != User.SystemRole.SYSTEM_ADMIN
        && aUser.getSystemRole() != User.SystemRole.GUEST)
    {
      return true;
    }
    return false;
  }

  private void prepareKeys()
  {
    if (isObserver(_primaryUser))
    {
      _joinKey = "UsersId";
      _whereKey = "ObserverId";
    }
    else
    {
      _joinKey = "ObserverId";
      _whereKey = "UsersId";
    }
  }

  public static final DbObjectMap getUnfilteredUserMap()
  {
    return UserDbMap.MAP;
  }

  /**
   * Builds a new filtered map on each call, limited to nine user attributes.
   */
  public static FilteredDbObjectMap getFilteredUserMap()
  {
    String[] aAttributes = { "id", "FamilyName", "GivenName", "Email",
        "UserName", "RowStatus", "IsAvailable", "SystemRole", "LastLoginDate" };
    return new FilteredDbObjectMap(UserDbMap.MAP, aAttributes);
  }

  protected User getPrimaryUser()
  {
    return _primaryUser;
  }

  private User _primaryUser;
  private String _whereKey;
  private String _joinKey;
  
  private final static String _primaryTableAlias = "u";
  private final static String _joinedTableAlias = "obs_user";
}
