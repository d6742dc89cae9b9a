/*
 * Represents one sponsor entry on a tab as a persistable object whose area, link, image source,
 * text, screenshot, position, image size and kind are kept in the inherited attribute map under
 * string keys. The constructor seeds every key: the strings null, the three numbers 0 and the kind
 * NONE. Each accessor pair reads and writes one key, and the int getters go through getSafeInteger
 * and return a primitive int.
 */
package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A sponsor image or text shown on a tab (a row of sponsorships).
 */
public class Sponsorship extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(Sponsorship.class);

  public static final class Type extends BbEnum
  {
    public static final Type NONE = new Type("NONE");
    public static final Type IMAGE = new Type("IMAGE");
    public static final Type TEXT = new Type("TEXT");
    /**
     * Makes NONE the default, so a new sponsorship has kind NONE until setSponsorshipType changes
     * it; this line must stay below NONE, since static fields initialize in order and an earlier
     * position would pass null.
     */
    public static final Type DEFAULT = (Type) defineDefault(NONE);

    /**
     * Private, so NONE, IMAGE and TEXT are the only instances this class creates.
     */
    private Type(String name)
    {
      super(name);
    }
  }

  public Sponsorship()
  {
    super();
    _bbAttributes.setId("TabId", Id.UNSET_ID);
    _bbAttributes.setString("Area", null);
    _bbAttributes.setString("Href", null);
    _bbAttributes.setString("ImageSrc", null);
    _bbAttributes.setString("Text", null);
    _bbAttributes.setString("ScreenShot", null);
    // Position, height and width start at 0, so a sponsorship saved without setting them carries 0
    // rather than an unset value; setting only ImageSrc leaves an image size of 0 by 0.
    _bbAttributes.setInteger("Position", 0);
    _bbAttributes.setInteger("ImageHeight", 0);
    _bbAttributes.setInteger("ImageWidth", 0);
    _bbAttributes.setBbEnum("SponsorshipType", Type.DEFAULT);
  }

  public Id getTabId()
  {
    return _bbAttributes.getSafeId("TabId");
  }

  public void setTabId(Id value)
  {
    _bbAttributes.setId("TabId", value);
  }

  public String getArea()
  {
    return _bbAttributes.getString("Area");
  }

  public void setArea(String value)
  {
    _bbAttributes.setString("Area", value);
  }

  public String getHref()
  {
    return _bbAttributes.getString("Href");
  }

  public void setHref(String value)
  {
    _bbAttributes.setString("Href", value);
  }

  public String getImageSrc()
  {
    return _bbAttributes.getString("ImageSrc");
  }

  public void setImageSrc(String value)
  {
    _bbAttributes.setString("ImageSrc", value);
  }

  public String getText()
  {
    return _bbAttributes.getString("Text");
  }

  public void setText(String value)
  {
    _bbAttributes.setString("Text", value);
  }

  public String getScreenShot()
  {
    return _bbAttributes.getString("ScreenShot");
  }

  public void setScreenShot(String value)
  {
    _bbAttributes.setString("ScreenShot", value);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public int getImageHeight()
  {
    return _bbAttributes.getSafeInteger("ImageHeight");
  }

  public void setImageHeight(int value)
  {
    _bbAttributes.setInteger("ImageHeight", value);
  }

  public int getImageWidth()
  {
    return _bbAttributes.getSafeInteger("ImageWidth");
  }

  public void setImageWidth(int value)
  {
    _bbAttributes.setInteger("ImageWidth", value);
  }

  public Type getSponsorshipType()
  {
    return (Type) _bbAttributes.getBbEnum("SponsorshipType");
  }

  public void setSponsorshipType(Type value)
  {
    _bbAttributes.setBbEnum("SponsorshipType", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
