package blackboard.platform.nautilus.service;

import blackboard.persist.Id;

/**
 * Immutable container describing a group user notification: a user and the group the user is
 * notified through.
 */
public class NotificationGroupUser
{
  private final Id _userId;
  private final Id _groupId;

  /**
   * Both ids are stored as given; null is not checked.
   */
  public NotificationGroupUser(Id userId, Id groupId)
  {
    _userId = userId;
    _groupId = groupId;
  }
  public Id getGroupId()
  {
    return _groupId;
  }
  public Id getUserId()
  {
    return _userId;
  }
}
