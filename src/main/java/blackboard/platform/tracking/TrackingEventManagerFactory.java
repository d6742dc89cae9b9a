/*
 * Looks up the registered TrackingEventManager service by its class and casts the result.
 */
package blackboard.platform.tracking;

import blackboard.platform.BbServiceManager;

public class TrackingEventManagerFactory
{
  public static final TrackingEventManager getInstance()
  {
    return (TrackingEventManager)BbServiceManager.safeLookupService(TrackingEventManager.class);
  }

}
