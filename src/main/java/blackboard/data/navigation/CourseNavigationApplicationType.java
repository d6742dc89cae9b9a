package blackboard.data.navigation;

import blackboard.data.course.PortfolioToolsUtil;
import blackboard.util.StringUtil;

/**
 * The course navigation application types that map to various general categories of course navigation items.
 */
public enum CourseNavigationApplicationType
{
  ADAPTIVE_RELEASE("avl_rule", ""),
  ADDRESS_BOOK("address_book", "/images/ci/icons/addressbook_ti.gif"),
  ANNNOUNCEMENTS("announcements", "/images/ci/icons/announcement_ti.gif"),
  BLOGS("blogs", ""),
  CALENDAR("calendar", "/images/ci/icons/calendar_ti.gif"),
  CHALK_TITLE_MGMT("chalkcourse", ""),
  COLLAB("collaboration", "/images/ci/icons/tools_ti.gif"),
  CONTENT_AREA("content", ""),
  CONTENT_PLAYER("bb-cntplayer", "/images/ci/icons/scorm_ti.gif"),
  COURSE_OBJECTIVES("student_clp_course_link", ""),
  CS("bbcms", ""),
  CS_COPY_FILES("bbcms-extractor", ""),
  CS_LINK_CHECK("bbcms-linkcheck", ""),
  CS_PORTFOLIO(PortfolioToolsUtil.CS_PORTFOLIO_APP_NAME, "/images/ci/icons/portfolio_ti.gif"),
  CS_PORTFOLIO_HOMEPAGE(PortfolioToolsUtil.CS_PORTFOLIO_HOMEPAGE_APP_NAME, "/images/ci/icons/folderopen_ti.gif"),
  DISCUSSION_BOARD("discussion_board", "/images/ci/icons/discussionboard_ti.gif"),
  DROPBOX("dropbox", "/images/ci/icons/dropbox_ti.gif"),
  EARLY_WARNING_SYSTEM("ews", ""),
  EMAIL("course_email", "/images/ci/icons/email_ti.gif"),
  GLOSSARY("bb-glossary", "/images/ci/icons/glossary_ti.gif"),
  GRADE_CENTER("instructor_gradebook", ""),
  GROUPS("groups", "/images/ci/icons/group2_ti.gif"),
  JOURNAL("journal", ""),
  MANUAL("manual", "/images/ci/icons/manual_ti.gif"),
  MESSAGES("messages", "/images/ci/icons/message_ti.gif"),
  OBSERVER_TOOLS("observer_tools",""),
  PERFORMANCE_DASHBOARD("performance_dashboard", ""),
  PERSONAL_INFO("personal_info", "/images/ci/icons/profile_ti.gif"),
  REVIEW_STATUS("review_status", ""),
  ROSTER("course_roster", "/images/ci/icons/roster_ti.gif"),
  SEND_EMAIL("send_email", "/images/ci/icons/email_ti.gif"),
  STAFF_INFO("staff_information", ""),
  STUDENT_GRADEBOOK("student_gradebook", "/images/ci/icons/grades_ti.gif"),
  TASKS("tasks", "/images/ci/icons/task_ti.gif"),
  TOOLS_AREA("course_tools_area", "");

  private String _applicationString;
  private String _iconURL;

  private CourseNavigationApplicationType(String applicationStr, String iconUrl)
  {
    _applicationString = applicationStr;
    _iconURL = iconUrl;
  }

  /**
   * Retrieves the application string that represents the corresponding course navigation item.
   *
   * @return String - The application string that represents the corresponding course navigation item.
   */
  public String getApplicationString()
  {
    return _applicationString;
  }

  /**
   * Retrieves the url of the icon that represents the corresponding course navigation item.
   *
   * @return String - The url of the icon that represents the corresponding course navigation item.
   */
  public String getIconURL()
  {
    return _iconURL;
  }

  /**
   * Retrive the CourseNavigationApplicaitonType for the passed in application string.
   *
   * @param applicationStr - The application string whose corresponding course navigation item
   * type is to be loaded.
   * @return CourseNavigationApplicationType - The CourseNavigationApplicationType with the given application
   * string.
   * @throws IllegalArgumentException - Thrown if the string does not have a corresponding CourseNavigationApplicationType.
   */
  public static CourseNavigationApplicationType getTypeByApplicationString(String applicationStr)
    throws IllegalArgumentException
  {
    CourseNavigationApplicationType[] list = CourseNavigationApplicationType.values();

    for(CourseNavigationApplicationType type : list)
    {
      if(StringUtil.isEqual(type.getApplicationString(), applicationStr))
        return type;
    }

    throw new IllegalArgumentException("No course navigation application type found for the given " +
                                       "application string: " + applicationStr);
  }
}
