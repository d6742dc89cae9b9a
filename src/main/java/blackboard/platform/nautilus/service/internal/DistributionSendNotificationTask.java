package blackboard.platform.nautilus.service.internal;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.util.singleton.SingletonTimerTask;

/**
 * This job posts notifications that are ready for distribution
 *
 */
public class DistributionSendNotificationTask extends SingletonTimerTask
{
  /**
   * The lock name makes only one holder run this task at a time.
   */
  private static final String LOCK_ID = "bb.distribution.sendnotification";

  /**
   * Constructor
   */
  public DistributionSendNotificationTask()
  {
    super(LOCK_ID);
  }

  /**
   * Called each time the scheduled task runs.  Posts ready notifications when notifications are enabled.
   *
   * @throws Exception not really thrown
   * @see blackboard.util.singleton.SingletonTimerTask#execute()
   */
  @Override
  public void execute() throws Exception
  {
    // Every failure is logged rather than rethrown, despite the throws clause.
    try
    {
      // Nothing is posted while notifications are disabled.
      if (InternalNotificationStoreManagerFactory.getInstance().isNotificationsEnabled())
      {
        DistributionManagerFactory.getInstance().postReadyNotifications(null);
      }
    }
    catch (Exception e)
    {
      final BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("notification");
      final String message = bundle.getString("distribution.send.notification.failure");

      LogServiceFactory.getInstance().logError(message, e);
    }
  }
}
