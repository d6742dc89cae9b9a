package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

/**
 * The users on the other side of a user's observer associations that are not deleted and whose role fits the
 * other side (an observer's observees, an observee's observers), as DTOs.
 */
public class ObserverFindDTOByAvailableStatusQuery extends ObserverSimpleFindDTOQuery
{
  public ObserverFindDTOByAvailableStatusQuery(User primaryUser)
  {
    super(primaryUser);
  }

  @Override
  protected Criterion getUserRowStatus(final Criteria aCriteria, final String aTableAlias)
  {
    // Only RowStatus 0 passes; a row with any other status is left out.
    return aCriteria.createBuilder(aTableAlias).equal("RowStatus", Integer.valueOf(0));
  }

  @Override
  public void addResult(final Object aDto)
  {
    User primaryUser = getPrimaryUser();
    // aDto must be an ObserverDTO, or the cast throws ClassCastException.
    User.SystemRole role = ((ObserverDTO) aDto).getSystemRole();
    boolean otherIsObserver = role == User.SystemRole.OBSERVER;
    // Example: for a primary observer, an other side with role SYSTEM_ADMIN or GUEST is dropped.
    // For a primary that can be an observee, only OBSERVER others are kept.
    boolean otherCanBeObservee = !otherIsObserver && role != User.SystemRole.SYSTEM_ADMIN
                                 && role != User.SystemRole.GUEST;
    if ((isObserver(primaryUser) && otherCanBeObservee) || (canBeObservee(primaryUser) && otherIsObserver))
    {
      super.addResult(aDto);
    }
  }
}
