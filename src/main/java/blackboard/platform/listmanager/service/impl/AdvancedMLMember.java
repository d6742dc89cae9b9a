package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.platform.listmanager.MaterializedListMember;

/**
 * A member of an advanced (criteria) list: a user, with the course the user was found through,
 * if any.
 */
public class AdvancedMLMember implements MaterializedListMember
{
  private final Id _mlId;
  private final Id _userId;
  private final Id _courseId;
  private final String _email;

  /**
   * Immutable. Members built before materialisation carry a null list id and a null course id.
   */
  public AdvancedMLMember(Id mlId, Id userId, Id courseId, String email)
  {
    _mlId = mlId;
    _userId = userId;
    _courseId = courseId;
    _email = email;
  }

  public Id getMLId()
  {
    return _mlId;
  }

  public Id getUserId()
  {
    return _userId;
  }

  public Id getCourseId()
  {
    return _courseId;
  }

  public String getEmail()
  {
    return _email;
  }
}
