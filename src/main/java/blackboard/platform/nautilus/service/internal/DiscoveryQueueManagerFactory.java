package blackboard.platform.nautilus.service.internal;

import blackboard.platform.nautilus.service.impl.DiscoveryQueueManagerImpl;

/**
 * Factory to instantiate an instance of the DiscoveryQueueManager to talk to the current
 * implementation of the notification queue.
 *
 */
public class DiscoveryQueueManagerFactory
{
  /**
   * Created lazily without synchronization, so concurrent first calls can each build their own
   * instance.
   */
  private static DiscoveryQueueManager _instance = null;

  /**
   * Returns the instance of the DiscoveryQueueManager singleton
   * @return the DiscoveryQueueManager singleton instance
   */
  public static DiscoveryQueueManager getInstance()
  {
    if (_instance == null)
    {
      _instance = new DiscoveryQueueManagerImpl();
    }

    return _instance;
  }

}
