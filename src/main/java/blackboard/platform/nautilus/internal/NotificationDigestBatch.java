package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.platform.nautilus.DigestInfo;

import java.util.Map;
import java.util.Set;

/**
 * Holds one batch of digest data as passed in; an instance never holds an empty or null digest
 * map.
 */
public class NotificationDigestBatch
{
  private Map<Id, DigestInfo> _notificationUserIdDigestInfo;
  private Map<Id, Set<Id>> _userIdNotificationIds;
  
  /**
   * Creates object for batch of notification digests - 
   * map of notification id vs digest information
   * and map of user id vs notification ids
   * @param notificationUserIdDigestInfo
   * @param userIdNotificationIds
   */
  public NotificationDigestBatch(Map<Id, DigestInfo> notificationUserIdDigestInfo, Map<Id, Set<Id>> userIdNotificationIds)
  {
    // Both maps must be non-null and non-empty, or construction fails; the maps are stored as
    // given, not copied, so later changes by the caller show through the getters.
    if ((notificationUserIdDigestInfo != null && notificationUserIdDigestInfo.size() > 0)
      && (userIdNotificationIds != null && userIdNotificationIds.size() > 0))
    {
      _notificationUserIdDigestInfo = notificationUserIdDigestInfo;
      _userIdNotificationIds = userIdNotificationIds;
    }
    else
    {
      throw new IllegalArgumentException("Invalid argument(s) passed to NotificationDigestbatch");
    }
  }
  
  /**
   * Creates object for batch of notification digests - 
   * map of notification id vs digest information
   * @param notificationUserIdDigestInfo
   */
  public NotificationDigestBatch(Map<Id, DigestInfo> notificationUserIdDigestInfo)
  {
    // Only the digest map is required here, so the user-to-notification map stays null and
    // getUserIdNotificationIds returns null for batches built this way.
    if (notificationUserIdDigestInfo != null && notificationUserIdDigestInfo.size() > 0)
    {
      _notificationUserIdDigestInfo = notificationUserIdDigestInfo;
    }
    else
    {
      throw new IllegalArgumentException("Invalid argument(s) passed to NotificationDigestbatch");
    }
  }

  public Map<Id, DigestInfo> getNotificationUserIdDigestInfo()
  {
    return _notificationUserIdDigestInfo;
  }

  public Map<Id, Set<Id>> getUserIdNotificationIds()
  {
    return _userIdNotificationIds;
  }
}
