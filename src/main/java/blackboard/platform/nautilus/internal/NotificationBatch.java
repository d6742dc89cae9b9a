/*
 * Pairs each notification id with its distribution details and with the set of user ids it goes
 * to. A null or empty recipient map is refused, but any distribution map, even null, is accepted;
 * both maps are kept and returned by reference.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;

import java.util.Map;
import java.util.Set;

public class NotificationBatch {

  // Map of notification ID -> set of users to distribute the notification to
  private Map<Id, Set<Id>> _notificationIdToUserIdMap;
  private Map<Id, NotificationDistributionInfo> _distributionData; //Map of Nautilus notification ID -> NotificationDistributionInfo
    
  public NotificationBatch(Map<Id, NotificationDistributionInfo> distributionData, Map<Id, Set<Id>> notificationIdToUserIdMap)
  {
    // A batch therefore always holds at least one recipient entry.
    if( notificationIdToUserIdMap == null || notificationIdToUserIdMap.size() <= 0 )
      throw new IllegalArgumentException("Invalid argument(s) passed to NotificationBatch");
    
    _distributionData = distributionData;
    _notificationIdToUserIdMap = notificationIdToUserIdMap;
  }
  
  public Map<Id, Set<Id>> getRecipientUsers()
  {
    return _notificationIdToUserIdMap;
  }
  
  public Map<Id, NotificationDistributionInfo> getDistributionData()
  {
    return _distributionData;
  }

}
