/*
 * Keeps a channel's fields as named attributes in _bbAttributes and its items in a list field held
 * outside them. validate runs the base checks, then requires a non-empty title and data URL.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An RSS channel that the portal reads on a timer (a row of channel); its items are kept in channel_item. A channel a plug-in brings is shown only while the plug-in is available.
 */
public class Channel extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Channel.class);

  public Channel()
  {
    // Defaults: all strings null, update frequency 0, no last update time, and an unset plug-in
    // id.
    super();
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("ExtRef", null);
    _bbAttributes.setString("DataUrl", null);
    _bbAttributes.setString("ChannelUrl", null);
    _bbAttributes.setString("ImageUrl", null);
    _bbAttributes.setInteger("UpdateFrequency", 0);
    _bbAttributes.setCalendar("LastUpdated", null);
    _bbAttributes.setId("PlugInId", Id.UNSET_ID);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public String getExtRef()
  {
    return _bbAttributes.getString("ExtRef");
  }

  public void setExtRef(String value)
  {
    _bbAttributes.setString("ExtRef", value);
  }

  public String getDataUrl()
  {
    return _bbAttributes.getString("DataUrl");
  }

  public void setDataUrl(String value)
  {
    _bbAttributes.setString("DataUrl", value);
  }

  public String getChannelUrl()
  {
    return _bbAttributes.getString("ChannelUrl");
  }

  public void setChannelUrl(String value)
  {
    _bbAttributes.setString("ChannelUrl", value);
  }

  public String getImageUrl()
  {
    return _bbAttributes.getString("ImageUrl");
  }

  public void setImageUrl(String value)
  {
    _bbAttributes.setString("ImageUrl", value);
  }

  public int getUpdateFrequency()
  {
    return _bbAttributes.getSafeInteger("UpdateFrequency");
  }

  public void setUpdateFrequency(int value)
  {
    _bbAttributes.setInteger("UpdateFrequency", value);
  }

  public Calendar getLastUpdated()
  {
    return _bbAttributes.getCalendar("LastUpdated");
  }

  public void setLastUpdated(Calendar value)
  {
    _bbAttributes.setCalendar("LastUpdated", value);
  }

  public Id getPlugInId()
  {
    return _bbAttributes.getSafeId("PlugInId");
  }

  public void setPlugInId(Id value)
  {
    _bbAttributes.setId("PlugInId", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Starts as an empty list. setChannelItems stores the caller's list as given, null included, and
   * getChannelItems returns that same object, so changes through either side are shared.
   */
  private List<ChannelItem> _channelItems = new ArrayList<ChannelItem>();

  public List<ChannelItem> getChannelItems()
  {
    return _channelItems;
  }

  public void setChannelItems(List<ChannelItem> channelItems)
  {
    _channelItems = channelItems;
  }

  /**
   * A channel needs a title and the URL it is read from.
   */
  @Override
  public void validate() throws ValidationException
  {
    // The base checks run first, so their errors come before this class's own.
    super.validate();
    // Both fields are required and nothing else is checked. For example, title "News" with a null
    // data URL throws, while missing channel and image URLs pass.
    if (!StringUtil.notEmpty(getTitle()) || !StringUtil.notEmpty(getDataUrl()))
    {
      throw new ValidationException("A channel needs a title and a data URL.");
    }
  }

}
