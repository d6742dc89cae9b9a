/*
 * Holds one RSS item's fields as named attributes in _bbAttributes: title, URL, SearchField and
 * description. The item is tied to its channel only by the ChannelId attribute.
 */
package blackboard.portal.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One item of an RSS channel (a row of channel_item).
 */
public class ChannelItem extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ChannelItem.class);

  public ChannelItem()
  {
    // Defaults: an unset ChannelId and null strings, so a new item belongs to no channel until
    // setChannelId.
    super();
    _bbAttributes.setId("ChannelId", Id.UNSET_ID);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setString("SearchField", null);
    _bbAttributes.setString("Description", null);
  }

  public Id getChannelId()
  {
    // The channel id is read through getSafeId.
    return _bbAttributes.getSafeId("ChannelId");
  }

  public void setChannelId(Id value)
  {
    _bbAttributes.setId("ChannelId", value);
  }

  public String getTitle()
  {
    return _bbAttributes.getString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public String getUrl()
  {
    return _bbAttributes.getString("Url");
  }

  public void setUrl(String value)
  {
    _bbAttributes.setString("Url", value);
  }

  public String getSearchField()
  {
    return _bbAttributes.getString("SearchField");
  }

  public void setSearchField(String value)
  {
    _bbAttributes.setString("SearchField", value);
  }

  public String getDescription()
  {
    return _bbAttributes.getString("Description");
  }

  public void setDescription(String value)
  {
    _bbAttributes.setString("Description", value);
  }

  @Override
  public DataType getDataType()
  {
    // The shared DataType built from this class.
    return DATA_TYPE;
  }
}
