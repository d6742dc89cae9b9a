/*
 * Holds one palette entry as a BbObject whose values live in the inherited attribute map: an
 * enabled flag, a label, a navigation item handle, a palette family, a position, a URL and a Type.
 * The constructor seeds each attribute, so the safe getters start from false, empty strings and
 * position 0. The nested Type has two constants and defaults to APPLICATION.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;

public class PaletteItem extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(PaletteItem.class);

  public PaletteItem()
  {
    _bbAttributes.setBoolean("IsEnabled", false);
    _bbAttributes.setString("Label", "");
    _bbAttributes.setString("NavigationItemHandle", "");
    _bbAttributes.setString("PaletteFamily", "");
    // Position starts at 0 here, unlike the -1 that CourseToc and Tab use for a new entry.
    _bbAttributes.setInteger("Position", 0);
    _bbAttributes.setString("Url", "");
    // The type starts as Type.DEFAULT, which is defined from APPLICATION.
    _bbAttributes.setBbEnum("Type", Type.DEFAULT);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean("IsEnabled");
  }

  public void setIsEnabled(boolean value)
  {
    _bbAttributes.setBoolean("IsEnabled", value);
  }

  public String getLabel()
  {
    return _bbAttributes.getSafeString("Label");
  }

  public void setLabel(String value)
  {
    _bbAttributes.setString("Label", value);
  }

  public String getNavigationItemHandle()
  {
    return _bbAttributes.getSafeString("NavigationItemHandle");
  }

  public void setNavigationItemHandle(String value)
  {
    _bbAttributes.setString("NavigationItemHandle", value);
  }

  public String getPaletteFamily()
  {
    return _bbAttributes.getSafeString("PaletteFamily");
  }

  public void setPaletteFamily(String value)
  {
    _bbAttributes.setString("PaletteFamily", value);
  }

  public int getPosition()
  {
    return _bbAttributes.getSafeInteger("Position");
  }

  public void setPosition(int value)
  {
    _bbAttributes.setInteger("Position", value);
  }

  public String getUrl()
  {
    return _bbAttributes.getSafeString("Url");
  }

  public void setUrl(String value)
  {
    _bbAttributes.setString("Url", value);
  }

  public Type getType()
  {
    // Cast back from the attribute map; it returns the value last set, or the default from the
    // constructor.
    return (Type)_bbAttributes.getBbEnum("Type");
  }

  public void setType(Type value)
  {
    _bbAttributes.setBbEnum("Type", value);
  }
  /**
   * The two entry kinds as BbEnum constants; DEFAULT is defined from APPLICATION through
   * defineDefault.
   */
  public static final class Type extends BbEnum
  {
    private Type(String name)
    {
      super(name);
    }
    public static final Type APPLICATION = new Type("APPLICATION");
    public static final Type HREF = new Type("HREF");
    public static final Type DEFAULT = (Type) defineDefault(APPLICATION);
  }
}
