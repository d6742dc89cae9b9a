/*
 * Periodically refreshes the cached pages of include-URL portal modules: each run loads all
 * modules of type portal/includeurl, checks each one's cache age from its extra info, and
 * refetches the URL body for those past it. The cached HTML and the last-updated time live in the
 * module's extra info and are saved together after each refresh. runTask passes the work to
 * SingletonManager under the lock id from getLockId.
 */
package blackboard.portal.task;

import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.portal.data.ExtraInfo;
import blackboard.portal.data.IncludeUrlExtraInfoUtil;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.servlet.PortalUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.util.Calendar;
import java.util.List;

/**
 * This is a recurring timer task to update all modules of IncludeUrl type
 * that are due for a refresh.
 */
public class IncludeUrlUpdateTask extends VISpecificTimerTask implements SingletonOperation
{
  /**
   * This is the lock id.
   */
  public static final String LOCK_ID = "bb.portal.includeUrl.update";

  /**
   * Run interval from the descriptor period, set in init.
   */
  int _delayInterval;

  /* (non-Javadoc)
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#init(blackboard.platform.impl.services.task.TaskDescriptor)
   */
  @Override
  public void init(TaskDescriptor td)
  {
    super.init(td);
    _delayInterval = td.getPeriod().intValue();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#getInterval()
   */
  @Override
  public int getInterval()
  {
    return _delayInterval;
  }

  /**
   * This will return the lock id.
   *
   * @return Lock id
   */
  @Override
  public String getLockId()
  {
    return LOCK_ID;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#runTask()
   */
  @Override
  public void runTask()
  {
    SingletonManager.execute(this);
  }

  /* (non-Javadoc)
   * @see blackboard.util.singleton.SingletonOperation#execute()
   */
  @Override
  public void execute() throws Exception
  {
    // Per-module refresh failures are logged and skipped; any throw from loading or from
    // urlNeedsRefresh, such as a non-numeric hours value, ends the whole run and is logged as an
    // error.
    try
    {
      List<Module> modules = ModuleDbLoader.Default.getInstance()
          .heavyLoadByModuleType("portal/includeurl");
      for (int i = 0; i < modules.size(); i++)
      {
        Module module = modules.get(i);
        if (urlNeedsRefresh(module))
        {
          try
          {
            refreshUrlData(module);
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logInfo(
                "Error refreshing data for module " + module.getTitle() + " ", e);
          }
        }
      }
    }
    catch (Throwable e)
    {
      LogServiceFactory.getInstance().logError("Error loading IncludeUrls", e);
    }
  }

  /**
   * This will determine whether the url needs to be refreshed.
   *
   * @param m Module object
   * @return true or false
   */
  public static boolean urlNeedsRefresh(Module m)
  {
    PortalExtraInfo pei = m.getPortalExtraInfo();
    ExtraInfo extraInfo = pei.getExtraInfo();

    String strHoursCached = IncludeUrlExtraInfoUtil.getHoursCached(extraInfo);
    // No configured cache time means 24 hours; a value of 0 turns refresh off.
    if (strHoursCached == null)
    {
      strHoursCached = "24";
    }
    int intHoursCached = Integer.parseInt(strHoursCached);

    if (intHoursCached == 0)
    {
      return false;
    }

    String strLastUpdated = IncludeUrlExtraInfoUtil.getStrLastUpdated(extraInfo);
    // A missing or empty timestamp becomes 1 ms after the epoch, so the elapsed time is huge and
    // the module refreshes.
    if (strLastUpdated == null || strLastUpdated.equals(""))
    {
      strLastUpdated = "1";
    }
    long longLastUpdated = Long.parseLong(strLastUpdated);
    
    Calendar cNow = Calendar.getInstance();
    // Hours to milliseconds: the default of 24 gives 86,400,000 ms; the stored timestamp is in
    // epoch milliseconds, as written by refreshUrlData.
    long maxMilliSeconds = 60 * 60 * 1000 * intHoursCached;
    long milliSecondsSinceUpdate = cNow.getTime().getTime()
      - longLastUpdated;

    return (milliSecondsSinceUpdate > maxMilliSeconds);
  }

  /**
   * This will refresh the url data.
   *
   * @param m Module object
   */
  public static void refreshUrlData(Module m) throws Exception
  {
    PortalExtraInfo pei = m.getPortalExtraInfo();
    ExtraInfo extraInfo = pei.getExtraInfo();
    // If the fetch throws, nothing in the extra info changes, so the module still counts as due
    // and is retried next run.
    String strText = PortalUtil.loadUrlBody(IncludeUrlExtraInfoUtil.getUrl(extraInfo));

    IncludeUrlExtraInfoUtil.setHtml(extraInfo, strText);
    Calendar cNow = Calendar.getInstance();
    // The new HTML and the current epoch milliseconds are set on the extra info, then
    // savePortalExtraInfo is called once for both.
    IncludeUrlExtraInfoUtil.setStrLastUpdated(extraInfo,
        Long.toString(cNow.getTime().getTime()));
    IncludeUrlExtraInfoUtil.clearLastUpdated(extraInfo);
    PortalUtil.savePortalExtraInfo(pei);
  }

}
