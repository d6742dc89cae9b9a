/*
 * Works out which course menu display style applies to one course when the object is built. init
 * first flags the course as an organization when its service level is COMMUNITY. It then reads the
 * course registry, and if the course has no entry it takes the system default under a course_ or
 * org_ prefixed key and writes that value back onto the course. Finally it maps the string to a
 * MenuStyle. Any registry failure is rethrown as an unchecked NestedRuntimeException.
 */
package blackboard.data.navigation;

import blackboard.base.NestedRuntimeException;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.DataType;
import blackboard.util.StringUtil;

/**
 * Provides methods to handling the course menu display style that a user desires to use when viewing
 * the course that this menu is created for.
 */
public class CourseMenu
{
  /**
   * Each style pairs its registry string with whether the list layout is shown and whether users
   * may switch to the other layout.
   */
  public enum MenuStyle
  {
    LIST_VIEW("summary", true, false),
    FOLDER_VIEW("map", false, false),
    LIST_VIEW_ALLOW_BOTH("both-summary", true, true),
    FOLDER_VIEW_ALLOW_BOTH("both-map", false, true);

    private String _registryKey = null;
    private boolean _listStyle = false;
    private boolean _allowBothStyles = false;

    private MenuStyle(String registryKey, boolean listStyle, boolean allowBothStyles)
    {
      _registryKey = registryKey;
      _listStyle = listStyle;
      _allowBothStyles = allowBothStyles;
    }

    public String getRegistryKey()
    {
      return _registryKey;
    }

    public boolean isListStyle()
    {
      return _listStyle;
    }

    public boolean isFolderStyle()
    {
      return !isListStyle();
    }

    public boolean isAllowBothStyles()
    {
      return _allowBothStyles;
    }

    /**
     * Linear search on registry strings; a string that matches no style throws
     * IllegalArgumentException instead of falling back to a default.
     */
    public static MenuStyle getStyleByRegistryKey(String registryKey)
    {
      for(MenuStyle ms : MenuStyle.values())
      {
        if(StringUtil.isEqual(ms.getRegistryKey(), registryKey))
        {
          return ms;
        }
      }

      throw new IllegalArgumentException("The given course menu registry key is not a valid course menu registry key.");
    }
  }

  public CourseMenu( Course c )
  {
    _course = c;
    init();
  }


  public MenuStyle getMenuStyle()
  {
    return _menuStyle;
  }

  private void init()
  {
    // Must run first, because buildCourseOrgKey reads _bIsOrg to choose the prefix.
    setServiceLevel();

    // This starting value is replaced by the registry read below before it is used.
    String strMenuView = _strKeySummary;

    try
    {
      strMenuView = CourseRegistryUtil.getString(_course.getId(), _keyMenuStyle, null);

      if(strMenuView == null)
      {
        // Example: a community course with no setting looks up org_course_menustyle, falling back
        // to both-summary, and stores the result on the course so later loads skip this lookup.
        strMenuView = SystemRegistryUtil.getString( buildCourseOrgKey(_keyMenuStyle), _strDefaultMenuView);
        CourseRegistryUtil.setString(_course.getId(), _keyMenuStyle, strMenuView);
      }
    }
    catch(Exception ex)
    {
      throw new NestedRuntimeException(ex);
    }

    // A stored string that names no style makes construction fail with IllegalArgumentException.
    _menuStyle = MenuStyle.getStyleByRegistryKey(strMenuView);
  }

  private String buildCourseOrgKey( String key )
  {
    String strFinalKey = "";
    strFinalKey += ( _bIsOrg ? _strKeyOrg : _strKeyCourse );
    strFinalKey += "_";
    strFinalKey += key;
    return strFinalKey;
  }

  private void setServiceLevel()
  {
    if(_course != null)
    {
      // When the course is null, _bIsOrg keeps its false default and the course prefix is used.
      _bIsOrg = ( _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY );
    }
  }

  public static final DataType DATA_TYPE = new DataType(CourseMenu.class);
  public static final String _keyMenuStyle = "course_menustyle";
  public static final String _strDefaultMenuView = MenuStyle.LIST_VIEW_ALLOW_BOTH.getRegistryKey();
  /**
   * Default from the field initializer; the constructor's init call overwrites it.
   */
  private MenuStyle _menuStyle = MenuStyle.LIST_VIEW_ALLOW_BOTH;
  private boolean _bIsOrg = false;
  private Course _course = null;
  public static final String _strKeyOrg = "org";
  public static final String _strKeyCourse = "course";
  public static final String _strKeyMap = MenuStyle.FOLDER_VIEW.getRegistryKey();
  public static final String _strKeySummary = MenuStyle.LIST_VIEW.getRegistryKey();
}
