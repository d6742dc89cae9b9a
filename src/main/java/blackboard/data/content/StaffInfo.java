/*
 * Represents one entry in a course's staff information area, either a person's contact details,
 * picture, home page and biography, or, when IsFolder is true, a folder that groups entries. The
 * entry is placed under ParentId at Position. All data lives as named attributes in the inherited
 * _bbAttributes store, and the constructor seeds every key: strings empty, ids UNSET_ID, flags
 * false, Position -1, and the image and biography null. All getters except getImageFile read
 * through the getSafe variants, and the boolean and int results are auto-unboxed.
 */
package blackboard.data.content;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class StaffInfo extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(StaffInfo.class);

  /**
   * There is no explicit super() call, but Java inserts one, so BbObject's initialisation, and
   * with it _bbAttributes, runs before these keys are seeded.
   */
  public StaffInfo()
  {
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setBoolean("IsAvailable", false);
    _bbAttributes.setBoolean("IsFolder", false);
    // Starts at -1 rather than 0; getPosition returns -1 until setPosition is called.
    _bbAttributes.setInteger("Position", -1);
    _bbAttributes.setString("TitleColor", "");
    _bbAttributes.setString("Title", "");
    _bbAttributes.setString("Phone", "");
    // The key is spelled Sirtitle, while the accessors are named getSirTitle and setSirTitle. The
    // constructor, getter and setter are linked only by this key string, so all three must use the
    // exact same spelling.
    _bbAttributes.setString("Sirtitle", "");
    _bbAttributes.setString("GivenName", "");
    _bbAttributes.setString("FamilyName", "");
    _bbAttributes.setString("Email", "");
    _bbAttributes.setString("OfficeHours", "");
    _bbAttributes.setString("OfficeAddress", "");
    // Seeded through setObject rather than a typed setter. getImageFile casts whatever is stored
    // to BbFile, so any other object under ImageFile would make that getter throw
    // ClassCastException.
    _bbAttributes.setObject("ImageFile", null);
    _bbAttributes.setString("HomePageUrl", "");
    _bbAttributes.setFormattedText("Biography", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId("CourseId");
  }

  public void setCourseId(Id value)
  {
    _bbAttributes.setId("CourseId", value);
  }

  public Id getParentId()
  {
    return _bbAttributes.getSafeId("ParentId");
  }

  public void setParentId(Id value)
  {
    _bbAttributes.setId("ParentId", value);
  }

  /**
   * getSafeBoolean yields a Boolean that is unboxed on return, and a null there would throw
   * NullPointerException; getIsFolder and getPosition unbox the same way.
   */
  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean("IsAvailable");
  }

  public void setIsAvailable(boolean value)
  {
    _bbAttributes.setBoolean("IsAvailable", value);
  }

  public boolean getIsFolder()
  {
    return _bbAttributes.getSafeBoolean("IsFolder");
  }

  public void setIsFolder(boolean value)
  {
    _bbAttributes.setBoolean("IsFolder", value);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public String getTitleColor()
  {
    return _bbAttributes.getSafeString("TitleColor");
  }

  public void setTitleColor(String value)
  {
    _bbAttributes.setString("TitleColor", value);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String value)
  {
    _bbAttributes.setString("Title", value);
  }

  public String getPhone()
  {
    return _bbAttributes.getSafeString("Phone");
  }

  public void setPhone(String value)
  {
    _bbAttributes.setString("Phone", value);
  }

  public String getSirTitle()
  {
    return _bbAttributes.getSafeString("Sirtitle");
  }

  public void setSirTitle(String value)
  {
    _bbAttributes.setString("Sirtitle", value);
  }

  public String getGivenName()
  {
    return _bbAttributes.getSafeString("GivenName");
  }

  public void setGivenName(String value)
  {
    _bbAttributes.setString("GivenName", value);
  }

  public String getFamilyName()
  {
    return _bbAttributes.getSafeString("FamilyName");
  }

  public void setFamilyName(String value)
  {
    _bbAttributes.setString("FamilyName", value);
  }

  public String getEmail()
  {
    return _bbAttributes.getSafeString("Email");
  }

  public void setEmail(String value)
  {
    _bbAttributes.setString("Email", value);
  }

  public String getOfficeHours()
  {
    return _bbAttributes.getSafeString("OfficeHours");
  }

  public void setOfficeHours(String value)
  {
    _bbAttributes.setString("OfficeHours", value);
  }

  public String getOfficeAddress()
  {
    return _bbAttributes.getSafeString("OfficeAddress");
  }

  public void setOfficeAddress(String value)
  {
    _bbAttributes.setString("OfficeAddress", value);
  }

  /**
   * The one getter without a getSafe variant. It can return null, since the constructor stores
   * null under ImageFile until setImageFile is called.
   */
  public BbFile getImageFile()
  {
    return (BbFile)_bbAttributes.getObject("ImageFile");
  }

  public void setImageFile(BbFile value)
  {
    _bbAttributes.setObject("ImageFile", value);
  }

  public String getHomePageUrl()
  {
    return _bbAttributes.getSafeString("HomePageUrl");
  }

  public void setHomePageUrl(String value)
  {
    _bbAttributes.setString("HomePageUrl", value);
  }

  public FormattedText getBiography()
  {
    return _bbAttributes.getSafeFormattedText("Biography");
  }

  public void setBiography(FormattedText value)
  {
    _bbAttributes.setFormattedText("Biography", value);
  }

}
