/*
 * Periodically refreshes portal feed channels: each run loads every channel, picks those whose
 * update window has passed, and replaces their stored items with items parsed from the channel's
 * XML feed. runTask hands the work to SingletonManager under the lock id from getLockId, and
 * execute does the loading and the loop. A channel's stored items and last-updated time change
 * only after its feed is fetched and parsed without error.
 */
package blackboard.portal.task;

import blackboard.persist.Id;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.impl.services.task.VISpecificTimerTask;
import blackboard.platform.log.LogServiceFactory;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ChannelItem;
import blackboard.portal.persist.ChannelDbLoader;
import blackboard.portal.persist.ChannelDbPersister;
import blackboard.portal.persist.ChannelItemDbPersister;
import blackboard.portal.servlet.PortalUtil;
import blackboard.util.XSSUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A recurring timer task to update all channels that are due for a refresh.
 */
public class ChannelUpdateTask extends VISpecificTimerTask implements SingletonOperation
{

  /**
   * Run interval, copied from the task descriptor's period in init, so init must run before
   * getInterval is used.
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

  /**
   * This is the lock id.
   */
  public static final String LOCK_ID = "bb.portal.channel.update";

  /* (non-Javadoc)
   * @see blackboard.platform.impl.services.task.VISpecificTimerTask#runTask()
   */
  @Override
  public void runTask()
  {
    // Work is not done here directly; this SingletonOperation is passed to SingletonManager, which
    // gets LOCK_ID through getLockId.
    SingletonManager.execute(this);
  }

  /* (non-Javadoc)
   * @see blackboard.util.singleton.SingletonOperation#execute()
   */
  @Override
  public void execute() throws Exception
  {
    // A failure on one channel is logged at info level and the loop moves to the next; a failure
    // loading the channel list is logged as an error and ends the run without rethrowing.
    try
    {
      List<Channel> channels = ChannelDbLoader.Default.getInstance().loadAll();
      for (int i = 0; i < channels.size(); i++)
      {
        Channel channel = channels.get(i);
        if (channelNeedsRefresh(channel))
        {
          try
          {
            refreshChannelData(channel);
          }
          catch (Exception e)
          {
            LogServiceFactory.getInstance().logInfo(
                "Error refreshing data for channel " + channel.getTitle() + " from url " + channel.getDataUrl(), e);
          }
        }
      }
    }
    catch (Throwable e)
    {
      LogServiceFactory.getInstance().logError("Error loading Channels", e);
    }
  }

  /**
   * This will determine whether a channel needs to be refreshed.
   *
   * @param channel Channel object
   * @return true or false
   */
  public static boolean channelNeedsRefresh(Channel channel)
  {
    // An update frequency of zero turns automatic refresh off for that channel.
    if (channel.getUpdateFrequency() == 0)
    {
      return false;
    }

    // Calculate number of milliseconds since the channel was last updated
    Calendar cLastUpdated = channel.getLastUpdated();
    Calendar cNow = Calendar.getInstance();
    // Frequency is in hours: a frequency of 2 gives 2 * 3,600,000 = 7,200,000 ms, so the channel
    // refreshes once more than two hours have passed.
    long maxMilliSeconds = 60 * 60 * 1000 * channel
        .getUpdateFrequency();
    long milliSecondsSinceUpdate = maxMilliSeconds + 1; // Force the channel to update if it has never updated before
    if (cLastUpdated != null)
    {
      milliSecondsSinceUpdate = cNow.getTime().getTime()
          - cLastUpdated.getTime().getTime();
    }

    // Strictly greater, so an elapsed time exactly at the limit does not yet refresh.
    return (milliSecondsSinceUpdate > maxMilliSeconds);
  }

  /**
   * This will refresh the channel data.
   *
   * @param channel Channel object
   */
  public static void refreshChannelData(Channel channel) throws Exception
  {
    InputStream is = null;
    Id channelId = channel.getId();
    List<ChannelItem> cilNew = new ArrayList<ChannelItem>();
    // Set only when fetching or parsing fails; it then blocks every database change below.
    boolean bEmptyItemList = false;
    Document docRss = null;

    try
    {
      is = PortalUtil.loadStreamForUrl(channel.getDataUrl());
      docRss = XmlUtil.createDocFromInputStream(is);
      // Every element named item anywhere in the document becomes one ChannelItem, whatever its
      // nesting.
      NodeList list = docRss.getElementsByTagName("item");

    // Populate ChannelItem objects
      for (int k = 0; k < list.getLength(); k++)
      {
        Element currentElement = (Element) list.item(k);
        ChannelItem ciNew = new ChannelItem();
        ciNew.setChannelId(channelId);

        // Each field passes through XSSUtil.filter before its length check, so the limits apply to
        // the filtered text.
        String strTemp = XSSUtil.filter(XmlUtil.getElementValue(currentElement,
            "title"), true);
        // Values at or over the limit keep only the first limit-minus-one characters: a
        // 150-character title and a 100-character title both become 99 characters.
        if (strTemp != null && strTemp.length() >= 100)
        {
          ciNew.setTitle(strTemp.substring(0, 99));
        }
        else
        {
          ciNew.setTitle(strTemp);
        }
        strTemp = XSSUtil.filter(XmlUtil.getElementValue(currentElement,
            "link"), true);
        if (strTemp != null && strTemp.length() >= 500)
        {
          ciNew.setUrl(strTemp.substring(0, 499));
        }
        else
        {
          ciNew.setUrl(strTemp);
        }
        strTemp = XSSUtil.filter(XmlUtil.getElementValue(currentElement,
            "description"), true);
        if (strTemp != null && strTemp.length() >= 1000)
        {
          ciNew.setDescription(strTemp.substring(0, 999));
        }
        else
        {
          ciNew.setDescription(strTemp);
        }
        cilNew.add(ciNew);

        bEmptyItemList = false;
      }
    }
    catch (Exception e)
    {
      // Fetch and parse errors are logged and absorbed here, so the caller's catch sees only close
      // or database failures; the channel keeps its old items and last-updated time and is retried
      // next run.
      String str = "An error occurred while trying to load data for the channel named \"" +
        channel.getTitle() + "\"";
      LogServiceFactory.getInstance().logError(str, e);
      bEmptyItemList = true;
    }
    finally
    {
      // The stream is closed on every path; a failing close throws out of the method.
      if (is != null)
      {
        is.close();
      }
    }

    // If parsing was successful then remove old channel items from database
    // and store the new ones.
    if (!bEmptyItemList)
    {
      // A feed with no items still reaches this point, so the channel's old items are deleted and
      // none are stored.
      channel.setChannelItems(cilNew);
      channel.setLastUpdated(Calendar.getInstance());

      // DATABASE SECTION
      ChannelItemDbPersister.Default.getInstance().deleteByChannelId(channelId);

      // Old items are deleted before the new ones are saved, and the channel with its new
      // last-updated time is saved last.
      for (int i = 0; i < cilNew.size(); i++)
      {
        ChannelItem ciNew = cilNew.get(i);
        ChannelItemDbPersister.Default.getInstance().persist(ciNew);
      }

      ChannelDbPersister.Default.getInstance().persist(channel);
      // END DATABASE SECTION
    }
  }

}
