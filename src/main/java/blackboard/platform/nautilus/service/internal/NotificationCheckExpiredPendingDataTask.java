/*
 * Runs as a singleton timer task under the lock id bb.check.expired.pending.data and asks the
 * discovery queue manager to check for data loss. Any exception from that check is logged with a
 * localized message from the nautilus bundle and is not rethrown.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.singleton.SingletonTimerTask;

public class NotificationCheckExpiredPendingDataTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.check.expired.pending.data";

  public NotificationCheckExpiredPendingDataTask()
  {
    super("bb.check.expired.pending.data");
  }

  public void execute() throws Exception
  {
    try {
      DiscoveryQueueManagerFactory.getInstance().checkForDataLoss();
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = (BbResourceBundle)BundleManagerFactory.getInstance().getBundle("nautilus");
      String str = bundle.getString("discovery.check.expired.pending.data.failure");
      LogServiceFactory.getInstance().logError(str, e);
    }
  }
}
