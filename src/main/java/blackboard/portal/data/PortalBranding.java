/*
 * Holds one brand's settings as named attributes of the inherited store. These are strings for the
 * banner, links, titles, tab style and gateway source, integers for the frame heights and the icon
 * set, ids for the role, theme and palette, a default flag and a course-name enum. The constructor
 * seeds every key, and each getter and setter pair uses the same key. isDefault, setIsDefault and
 * getPDERoleId are second names over existing attributes and add no state. IS_DEFAULT holds the
 * same text as the DefaultInd attribute key.
 */
package blackboard.portal.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The brand of a virtual host (a row of virtual_hosts): banner, help and home links, theme and colour palette.
 */
public class PortalBranding extends BbObject
{
  /**
   * The one DataType shared by all PortalBranding instances and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(PortalBranding.class);

  /**
   * Cache key parameter of the default brand.
   */
  public static final String IS_DEFAULT = "DefaultInd";

  /**
   * The ways a course may be named; only COURSEID, COURSEIDANDNAME, COURSENAME and COURSENAMEANDID
   * can exist, since the constructor is private.
   */
  public static final class CourseNameUsageType extends BbEnum
  {
    public static final CourseNameUsageType COURSEID = new CourseNameUsageType("COURSEID");
    public static final CourseNameUsageType COURSEIDANDNAME = new CourseNameUsageType("COURSEIDANDNAME");
    public static final CourseNameUsageType COURSENAME = new CourseNameUsageType("COURSENAME");
    public static final CourseNameUsageType COURSENAMEANDID = new CourseNameUsageType("COURSENAMEANDID");
    /**
     * DEFAULT is what defineDefault returns for COURSENAME; the PortalBranding constructor seeds
     * CourseNameUsage with it, so new brands start with COURSENAME.
     */
    public static final CourseNameUsageType DEFAULT = (CourseNameUsageType) defineDefault(COURSENAME);

    private CourseNameUsageType(String name)
    {
      super(name);
    }
  }

  public PortalBranding()
  {
    super();
    _bbAttributes.setString("VirtualHost", null);
    _bbAttributes.setString("BannerImage", null);
    _bbAttributes.setString("BannerText", null);
    _bbAttributes.setString("BannerUrl", null);
    _bbAttributes.setString("CustomTopFrameUrl", null);
    _bbAttributes.setBoolean("DisplayHotLinks", false);
    _bbAttributes.setBoolean("StandardHelpUrlInd", false);
    _bbAttributes.setString("HelpUrl", null);
    _bbAttributes.setString("HomeUrl", null);
    // IconSet alone is seeded null instead of a number, and its accessors take and return Integer
    // through plain getInteger so that null can be kept. The frame heights use int and
    // getSafeInteger instead.
    _bbAttributes.setInteger("IconSet", null);
    _bbAttributes.setId("PDEInstitutionRole", Id.UNSET_ID);
    _bbAttributes.setString("PageTitle", null);
    _bbAttributes.setString("TabAlignment", null);
    _bbAttributes.setString("TabDisplayStyle", null);
    // TopFrameHeight and CourseFrameHeight both start at zero.
    _bbAttributes.setInteger("TopFrameHeight", 0);
    // Spelled the same as IS_DEFAULT, so renaming this key without changing that constant would
    // make the two differ.
    _bbAttributes.setBoolean("DefaultInd", false);
    _bbAttributes.setInteger("CourseFrameHeight", 0);
    _bbAttributes.setString("Name", null);
    _bbAttributes.setString("GatewaySrc", null);
    _bbAttributes.setId("ThemeId", Id.UNSET_ID);
    _bbAttributes.setId("ColorPaletteId", Id.UNSET_ID);
    // The only enum attribute; getCourseNameUsage casts it back, which holds because
    // setCourseNameUsage accepts only a CourseNameUsageType.
    _bbAttributes.setBbEnum("CourseNameUsage", CourseNameUsageType.DEFAULT);
  }

  public String getVirtualHost()
  {
    return _bbAttributes.getString("VirtualHost");
  }

  public void setVirtualHost(String value)
  {
    _bbAttributes.setString("VirtualHost", value);
  }

  public String getBannerImage()
  {
    return _bbAttributes.getString("BannerImage");
  }

  public void setBannerImage(String value)
  {
    _bbAttributes.setString("BannerImage", value);
  }

  public String getBannerText()
  {
    return _bbAttributes.getString("BannerText");
  }

  public void setBannerText(String value)
  {
    _bbAttributes.setString("BannerText", value);
  }

  public String getBannerUrl()
  {
    return _bbAttributes.getString("BannerUrl");
  }

  public void setBannerUrl(String value)
  {
    _bbAttributes.setString("BannerUrl", value);
  }

  public String getCustomTopFrameUrl()
  {
    return _bbAttributes.getString("CustomTopFrameUrl");
  }

  public void setCustomTopFrameUrl(String value)
  {
    _bbAttributes.setString("CustomTopFrameUrl", value);
  }

  public boolean getDisplayHotLinks()
  {
    return _bbAttributes.getSafeBoolean("DisplayHotLinks");
  }

  public void setDisplayHotLinks(boolean value)
  {
    _bbAttributes.setBoolean("DisplayHotLinks", value);
  }

  public boolean getStandardHelpUrlInd()
  {
    return _bbAttributes.getSafeBoolean("StandardHelpUrlInd");
  }

  public void setStandardHelpUrlInd(boolean value)
  {
    _bbAttributes.setBoolean("StandardHelpUrlInd", value);
  }

  public String getHelpUrl()
  {
    return _bbAttributes.getString("HelpUrl");
  }

  public void setHelpUrl(String value)
  {
    _bbAttributes.setString("HelpUrl", value);
  }

  public String getHomeUrl()
  {
    return _bbAttributes.getString("HomeUrl");
  }

  public void setHomeUrl(String value)
  {
    _bbAttributes.setString("HomeUrl", value);
  }

  public Integer getIconSet()
  {
    // Returns the Integer as stored, so callers should be ready for null, which is the value the
    // constructor seeds.
    return _bbAttributes.getInteger("IconSet");
  }

  public void setIconSet(Integer value)
  {
    _bbAttributes.setInteger("IconSet", value);
  }

  public Id getPDEInstitutionRole()
  {
    return _bbAttributes.getSafeId("PDEInstitutionRole");
  }

  public void setPDEInstitutionRole(Id value)
  {
    _bbAttributes.setId("PDEInstitutionRole", value);
  }

  public String getPageTitle()
  {
    return _bbAttributes.getString("PageTitle");
  }

  public void setPageTitle(String value)
  {
    _bbAttributes.setString("PageTitle", value);
  }

  public String getTabAlignment()
  {
    return _bbAttributes.getString("TabAlignment");
  }

  public void setTabAlignment(String value)
  {
    _bbAttributes.setString("TabAlignment", value);
  }

  public String getTabDisplayStyle()
  {
    return _bbAttributes.getString("TabDisplayStyle");
  }

  public void setTabDisplayStyle(String value)
  {
    _bbAttributes.setString("TabDisplayStyle", value);
  }

  public int getTopFrameHeight()
  {
    return _bbAttributes.getSafeInteger("TopFrameHeight");
  }

  public void setTopFrameHeight(int value)
  {
    _bbAttributes.setInteger("TopFrameHeight", value);
  }

  public boolean getDefaultInd()
  {
    return _bbAttributes.getSafeBoolean("DefaultInd");
  }

  public void setDefaultInd(boolean value)
  {
    _bbAttributes.setBoolean("DefaultInd", value);
  }

  public int getCourseFrameHeight()
  {
    return _bbAttributes.getSafeInteger("CourseFrameHeight");
  }

  public void setCourseFrameHeight(int value)
  {
    _bbAttributes.setInteger("CourseFrameHeight", value);
  }

  public String getName()
  {
    return _bbAttributes.getString("Name");
  }

  public void setName(String value)
  {
    _bbAttributes.setString("Name", value);
  }

  public String getGatewaySrc()
  {
    return _bbAttributes.getString("GatewaySrc");
  }

  public void setGatewaySrc(String value)
  {
    _bbAttributes.setString("GatewaySrc", value);
  }

  public Id getThemeId()
  {
    return _bbAttributes.getSafeId("ThemeId");
  }

  public void setThemeId(Id value)
  {
    _bbAttributes.setId("ThemeId", value);
  }

  public Id getColorPaletteId()
  {
    return _bbAttributes.getSafeId("ColorPaletteId");
  }

  public void setColorPaletteId(Id value)
  {
    _bbAttributes.setId("ColorPaletteId", value);
  }

  public CourseNameUsageType getCourseNameUsage()
  {
    return (CourseNameUsageType) _bbAttributes.getBbEnum("CourseNameUsage");
  }

  public void setCourseNameUsage(CourseNameUsageType value)
  {
    _bbAttributes.setBbEnum("CourseNameUsage", value);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean isDefault()
  {
    // The same value as getDefaultInd.
    return getDefaultInd();
  }

  public void setIsDefault(boolean isDefault)
  {
    // Writes through setDefaultInd, so setIsDefault and setDefaultInd change the one DefaultInd
    // attribute.
    setDefaultInd(isDefault);
  }

  /**
   * The institution role whose users see this brand.
   */
  public Id getPDERoleId()
  {
    // Delegates to getPDEInstitutionRole, so both return the same id, which the constructor seeds
    // as Id.UNSET_ID.
    return getPDEInstitutionRole();
  }

}
