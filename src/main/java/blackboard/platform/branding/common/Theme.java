/*
 * Holds one row of the theme table: a name and description kept as keys into the branding bundle,
 * an ext ref that names the theme's folder, a default flag, and five display settings, each held
 * as a nested enum. Each enum stores an external string for every constant, returns that string
 * from toString, and turns such a string back into a constant through getEnum. getEnum throws
 * IllegalArgumentException for any string outside its fixed list. The default flag and the ext ref
 * together choose the folder from which getCssLocation and getRtlCssLocation build their
 * stylesheet paths.
 */
package blackboard.platform.branding.common;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.intl.LocalizationUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * A theme table object
 * 
 */
@Table("theme")
public class Theme extends AbstractIdentifiable
{

  // constants
  public static final DataType DATA_TYPE = new DataType(Theme.class);

  /**
   * tabStyle property for theme
   */
  public static final String TABSTYLE = "tabStyle";
  /**
   * tabAlignment property for theme
   */
  public static final String TABALIGNMENT = "tabAlignment";
  /**
   * frameSize property for theme
   */
  public static final String FRAMESIZE = "frameSize";
  /**
   * iconSet property for theme
   */
  public static final String ICONSET = "iconSet";

  public static final String REQUIRED_VERSION = "theme.required.version";
  /**
   * Same text as the def name on the _courseNameUsage column and as ThemeDef.COURSENAMEUSAGE.
   */
  public static final String COURSENAMEUSAGETYPE = "courseNameUsage";

  // private fields

  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  @Column(value = "ext_ref", def = "extRef")
  private String _extRef;

  /**
   * Chooses the folder root in getBaseLocation: true gives /themes and false gives
   * /branding/themes.
   */
  @Column(value = "default_ind", def = "isDefault")
  private boolean _isDefault;

  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  /**
   * No default is assigned, so this and the other enum-typed fields stay null until set.
   */
  @Column(value = "tabstyle", def = "tabStyle")
  private TabStyleValue _tabStyle;

  @Column(value = "tabalignment", def = "tabAlignment")
  private TabAlignment _tabAlignment;

  @Column(value = "frameSize", def = "frameSize")
  private FrameSize _frameSize;

  @Column(value = "iconset", def = "iconSet")
  private IconSet _iconSet;

  @Column(value = "coursenameusage", def = "courseNameUsage")
  private CourseNameUsage _courseNameUsage;

  /**
   * The listed strings match, in order, both the constant values and _internalEnumList; getEnum
   * relies on that order, so a new constant must go at the same position in all three places.
   */
  @EnumValueMapping(values = { "roundCorners", "roundEdges", "square" })
  public enum TabStyleValue
  {

    ROUNDCORNERS("roundCorners"),
    ROUNDEDGES("roundEdges"),
    SQUARE("square");

    private final String _value;
    // A string's index in this list equals the ordinal of its constant, which is how getEnum maps
    // a string back to a constant.
    private static List<String> _internalEnumList = new ArrayList<String>();
    static
    {
      _internalEnumList.add("roundCorners");
      _internalEnumList.add("roundEdges");
      _internalEnumList.add("square");
    }

    TabStyleValue(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    // Matches the exact, case-sensitive string: getEnum("roundEdges") finds index 1 and returns
    // ROUNDEDGES, while "RoundEdges", null or any other text gives index -1 and an
    // IllegalArgumentException with a localized message.
    public static TabStyleValue getEnum(String externalStr)
    {
      int i = _internalEnumList.indexOf(externalStr);
      if (i < 0)
        throw new IllegalArgumentException(BrandingUtil.getLocalizedMessage("error.theme.illegalargument.tabstyle"));
      return TabStyleValue.values()[i];
    }
  }

  /**
   * 
   * @return localized name
   */
  public String getName()
  {
    // The stored name is used as a key in the branding bundle, so setName takes the key and this
    // getter returns the text looked up for it.
    return LocalizationUtil.getSafeBundleString("branding", _name);
  }

  /**
   * 
   * @param _name
   */
  public void setName(String _name)
  {
    this._name = _name;
  }

  /**
   * 
   * @return Ext ref
   */
  public String getExtRef()
  {
    return _extRef;
  }

  /**
   * 
   * @param ref
   */
  public void setExtRef(String ref)
  {
    this._extRef = ref;
  }

  /**
   * 
   * @return boolean
   */
  public boolean getIsDefault()
  {
    return _isDefault;
  }

  /**
   * 
   * @param isDefault
   *          is default
   */
  public void setIsDefault(boolean isDefault)
  {
    this._isDefault = isDefault;
  }

  /**
   * 
   * @return localized description
   */
  public String getDescription()
  {
    // Like getName, the stored description is a bundle key and the looked-up text is returned.
    return LocalizationUtil.getSafeBundleString("branding", _description);
  }

  /**
   * 
   * @param description
   */
  public void setDescription(String description)
  {
    this._description = description;
  }

  /**
   * This method checks for the equality of the object<br>
   * two theme objects are equal if their ext ref, name, id, default flag, description, tab alignment, tab style, frame size and icon set are equal
   * 
   */
  @Override
  public boolean equals(Object obj)
  {
    if (null != obj && obj instanceof Theme)
    {
      if (obj == this)
      {
        return true;
      }
      else
      {
        Theme theme = (Theme) obj;
        // Name and description are compared through their getters, so the comparison is on the
        // looked-up text rather than on the stored keys.
        return ObjectUtils.equals(theme.getExtRef(), this.getExtRef()) && ObjectUtils.equals(theme.getName(), this.getName())
            && ObjectUtils.equals(theme.getId(), this.getId()) && ObjectUtils.equals(theme.getIsDefault(), this.getIsDefault())
            && ObjectUtils.equals(theme.getDescription(), this.getDescription()) && ObjectUtils.equals(theme.getTabAlignment(), this.getTabAlignment())
            && ObjectUtils.equals(theme.getTabStyle(), this.getTabStyle()) && ObjectUtils.equals(theme.getFrameSize(), this.getFrameSize())
            && ObjectUtils.equals(theme.getIconSet(), this.getIconSet());
      }
    }
    return false;
  }

  /**
   * Uses the same string-to-constant scheme as TabStyleValue: getEnum("center") finds index 2 and
   * returns CENTER, and an unknown string throws IllegalArgumentException.
   */
  @EnumValueMapping(values = { "left", "right", "center" })
  public enum TabAlignment
  {

    LEFT("left"),
    RIGHT("right"),
    CENTER("center");

    private final String _value;
    private static List<String> _internalEnumList = new ArrayList<String>();
    static
    {
      _internalEnumList.add("left");
      _internalEnumList.add("right");
      _internalEnumList.add("center");
    }

    TabAlignment(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    public static TabAlignment getEnum(String externalStr)
    {
      int i = _internalEnumList.indexOf(externalStr);
      if (i < 0)
        throw new IllegalArgumentException(BrandingUtil.getLocalizedMessage("error.theme.illegalargument.tabalignment"));
      return TabAlignment.values()[i];
    }
  }

  /**
   * Uses the same scheme: getEnum("small") finds index 1 and returns SMALL.
   */
  @EnumValueMapping(values = { "large", "small", "mixed" })
  public enum FrameSize
  {

    LARGE("large"),
    SMALL("small"),
    MIXED("mixed");
    private final String _value;
    private static List<String> _internalEnumList = new ArrayList<String>();
    static
    {
      _internalEnumList.add("large");
      _internalEnumList.add("small");
      _internalEnumList.add("mixed");
    }

    FrameSize(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    public static FrameSize getEnum(String externalStr)
    {
      int i = _internalEnumList.indexOf(externalStr);
      if (i < 0)
        throw new IllegalArgumentException(BrandingUtil.getLocalizedMessage("error.theme.illegalargument.framesize"));
      return FrameSize.values()[i];
    }
  }

  /**
   * The constants are stored as the digit strings 0 to 2; getEnum("2") returns Set2, while "3"
   * throws IllegalArgumentException.
   */
  @EnumValueMapping(values = { "0", "1", "2" })
  public enum IconSet
  {

    Set0("0"),
    Set1("1"),
    Set2("2");
    private final String _value;
    private static List<String> _internalEnumList = new ArrayList<String>();
    static
    {
      _internalEnumList.add("0");
      _internalEnumList.add("1");
      _internalEnumList.add("2");
    }

    IconSet(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    public static IconSet getEnum(String externalStr)
    {
      int i = _internalEnumList.indexOf(externalStr);
      if (i < 0)
        throw new IllegalArgumentException(BrandingUtil.getLocalizedMessage("error.theme.illegalargument.iconset"));
      return IconSet.values()[i];
    }
  }

  /**
   * Uses four codes, N, I, NI and IN; getEnum("IN") finds index 3 and returns CourseIdName.
   * Matching is exact, so lower-case codes throw.
   */
  @EnumValueMapping(values = { "N", "I", "NI", "IN" })
  public enum CourseNameUsage
  {

    CourseName("N"),
    CourseId("I"),
    CourseNameId("NI"),
    CourseIdName("IN");
    private final String _value;
    private static List<String> _internalEnumList = new ArrayList<String>();
    static
    {
      _internalEnumList.add("N");
      _internalEnumList.add("I");
      _internalEnumList.add("NI");
      _internalEnumList.add("IN");
    }

    CourseNameUsage(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }

    public static CourseNameUsage getEnum(String externalStr)
    {
      int i = _internalEnumList.indexOf(externalStr);
      if (i < 0)
        throw new IllegalArgumentException(BrandingUtil.getLocalizedMessage("error.theme.illegalargument.iconset"));
      return CourseNameUsage.values()[i];
    }
  }

  /**
   * 
   * @return TabStyleValue
   */
  public TabStyleValue getTabStyle()
  {
    return _tabStyle;
  }

  /**
   * 
   * @param style
   *          TabStyleValue
   */
  public void setTabStyle(TabStyleValue style)
  {
    this._tabStyle = style;
  }

  /**
   * 
   * @return TabAlignment
   */
  public TabAlignment getTabAlignment()
  {
    return _tabAlignment;
  }

  /**
   * 
   * @param alignment
   *          TabAlignment
   */
  public void setTabAlignment(TabAlignment alignment)
  {
    this._tabAlignment = alignment;
  }

  /**
   * 
   * @return FrameSize
   */
  public FrameSize getFrameSize()
  {
    return _frameSize;
  }

  /**
   * 
   * @param size
   *          FrameSize
   */
  public void setFrameSize(FrameSize size)
  {
    this._frameSize = size;
  }

  /**
   * 
   * @return IconSet
   */
  public IconSet getIconSet()
  {
    return _iconSet;
  }

  /**
   * 
   * @param set
   *          IconSet
   */
  public void setIconSet(IconSet set)
  {
    this._iconSet = set;
  }

  /**
   * 
   * @return path of the theme css
   */
  public String getCssLocation()
  {
    // Built on getBaseLocation, so a non-default theme with ext ref "ocean" gives
    // /branding/themes/ocean/theme.css.
    return getBaseLocation() + "/theme.css";
  }

  /**
   * 
   * @return RTL css
   */
  public String getRtlCssLocation()
  {
    // Gives the right-to-left stylesheet in the same folder as theme.css, so both paths change
    // together with getBaseLocation.
    return getBaseLocation() + "/theme_rtl.css";
  }

  /**
   * 
   * @return css path
   */
  public String getBaseLocation()
  {
    // A default theme with ext ref "ocean" gives /themes/ocean with no trailing slash, so callers
    // add the slash along with the file name. A null ext ref is joined as the text null.
    if (this._isDefault)
    {
      return "/themes/" + this._extRef;
    }
    else
    {
      return "/branding/themes/" + this._extRef;
    }
  }

  /**
   * 
   * @return {@link CourseNameUsage}
   */
  public CourseNameUsage getCourseNameUsage()
  {
    return _courseNameUsage;
  }

  /**
   * 
   * @param courseNameUsage
   *          {@link CourseNameUsage}
   */
  public void setCourseNameUsage(CourseNameUsage courseNameUsage)
  {
    this._courseNameUsage = courseNameUsage;
  }

}
