package blackboard.persist.user.observer;

import blackboard.data.user.User;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

/**
 * The users on the other side of a user's observer associations, whatever their row status, as DTOs.
 */
public class ObserverFindDTOByAllStatusQuery extends ObserverSimpleFindDTOQuery
{
  public ObserverFindDTOByAllStatusQuery(User primaryUser)
  {
    super(primaryUser);
  }

  @Override
  protected Criterion getUserRowStatus(final Criteria aCriteria, final String aTableAlias)
  {
    // isNotNull keeps every row that has a status, deleted rows included; only a null RowStatus
    // drops out.
    return aCriteria.createBuilder(aTableAlias).isNotNull("RowStatus");
  }
}
