/*
 * A scheduled singleton task: while notifications are enabled, it runs due housekeeping on every
 * execution. It posts the digest email and removes stale recipients only when their configured
 * times of day have passed since the previous run. The static _lastCheckTime marks the start of
 * that window; init sets it, and each run that finishes without an exception moves it to the time
 * that run began.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.Calendar;

public class NotificationRemoveStaleDataTask extends SingletonTimerTask
{
  private static final String LOCK_ID = "bb.remove.stale.notification.data";
  private static final String STALE_DATA_REMOVAL_TIME_PROPERTY = "nautilus.staleDataRemove.executionTime";
  private static final String DEFAULT_STALE_DATA_REMOVAL_TIME = "1:00";
  /**
   * If execute ran before init, time.after(null) would return false and no scheduled step would
   * fire.
   */
  private static Calendar _lastCheckTime = null;

  public NotificationRemoveStaleDataTask()
  {
    super("bb.remove.stale.notification.data");
  }

  public void init(TaskDescriptor td)
  {
    super.init(td);
    _lastCheckTime = Calendar.getInstance();
  }

  public void execute()
    throws Exception
  {
    try
    {
      InternalNotificationStoreManager notificationManager = InternalNotificationStoreManagerFactory.getInstance();

      Calendar currentTime = Calendar.getInstance();

      if (notificationManager.isNotificationsEnabled()) {
        notificationManager.performDueNotificationHousekeeping();

        NotificationGeneralSetting setting = InternalNotificationStoreManagerFactory.getInstance().getGeneralSetting(NotificationGeneralSetting.AdminAttribute.DEFAULT_SEND_DIGEST_TIME, NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);

        if ((setting != null) && (hasScheduledTimeArrived(setting.getAttributeValue(), currentTime))) {
          DistributionManagerFactory.getInstance().postDigestEmail();
        }

        // Falls back to 1:00 when the property is absent.
        String staleDataRemovalTime = NautilusToolbox.getNautilusProperties().getProperty("nautilus.staleDataRemove.executionTime", "1:00");

        if (hasScheduledTimeArrived(staleDataRemovalTime, currentTime)) {
          notificationManager.removeStaleNotificationRecipients();
        }
      }

      // Advanced even when notifications are disabled, but not when an exception skips this line.
      // A failed run's window therefore carries into the next run.
      _lastCheckTime = currentTime;
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = (BbResourceBundle)BundleManagerFactory.getInstance().getBundle("nautilus");
      String str = bundle.getString("remove.stale.data.task.execute.failure");
      LogServiceFactory.getInstance().logError(str, e);
    }
  }

  // Parses an "H:mm" time of day and checks whether it fell between the previous run and now
  private static boolean hasScheduledTimeArrived(String timeStr, Calendar currentTime)
  {
    // A string without a colon makes indexOf return -1, so substring throws. execute catches and
    // logs that exception.
    timeStr = timeStr.trim();

    int pos = timeStr.indexOf(":");

    int hour24 = Integer.parseInt(timeStr.substring(0, pos));
    int min = Integer.parseInt(timeStr.substring(pos + 1));
    Calendar time = Calendar.getInstance();
    time.set(11, hour24);
    time.set(12, min);

    // Both comparisons are strict. Example: previous check 00:55, now 01:05 and a setting of 1:00
    // give true. At the next run the window starts at 01:05, so 1:00 does not fire again until a
    // later window covers it.
    return (time.after(_lastCheckTime)) && (time.before(currentTime));
  }
}
