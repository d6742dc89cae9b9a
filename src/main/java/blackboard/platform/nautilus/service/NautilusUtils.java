/*
 * Builds relative URLs for notification links and looks up course roles by entitlement. It
 * produces frameset links to a course home page, a course discussion board, a group's forums and
 * the grade center. Three static concurrent maps cache the frameset links, keyed by the pk1 of a
 * course or group. The create methods fill these maps on a miss, while getCourseLink,
 * getCourseDBLink and getGroupDBLink only read them and return null until a link has been built.
 * createGroupLinkMapForDB calls createCourseLinkMapForDB first, because it reuses the tab group id
 * from the cached course link. Grade center links are never cached.
 */
package blackboard.platform.nautilus.service;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.Tab;
import blackboard.data.role.RoleUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.nautilus.NautilusEntitlement;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NautilusUtils
{

  // Caches of generated links, keyed by course or group pk1
  private static Map<Long, String> _mapCourseLink = new ConcurrentHashMap<Long, String>();
  /**
   * Filled only by createCourseLinkMapForDB; createGroupLinkMapForDB also reads it to take the tab
   * group id of a group's course.
   */
  private static Map<Long, String> _mapDBCourseLink = new ConcurrentHashMap<Long, String>();
  /**
   * Keyed by group pk1 alone, so a cached group link keeps the course id from the first request
   * made for that group.
   */
  private static Map<Long, String> _mapDBGroupLink = new ConcurrentHashMap<Long, String>();

  /**
   * Returns a set of all course roles that have the instructor role entitlement
   *
   * @return the matching course roles
   */
  public static HashSet<CourseMembership.Role> getInstructorRoles()
  {
    // The role set from RoleUtil is copied into a new HashSet, so callers get the concrete HashSet
    // type the signature promises.
    Set<CourseMembership.Role> roles = RoleUtil.getAllCourseRolesWithEntitlement(NautilusEntitlement
        .ENTITLEMENT_FOR_INSTRUCTOR_ROLE.getEntitlementUid());
    return new HashSet<CourseMembership.Role>(roles);
  }

  /**
   * Returns a set of all course roles that have the student role entitlement
   *
   * @return the matching course roles
   */
  public static HashSet<CourseMembership.Role> getStudentRoles()
  {
    Set<CourseMembership.Role> roles = RoleUtil.getAllCourseRolesWithEntitlement(NautilusEntitlement
        .ENTITLEMENT_FOR_STUDENT_ROLE.getEntitlementUid());
    return new HashSet<CourseMembership.Role>(roles);
  }

  /**
   * Returns a set of all course roles that have either the instructor role entitlement OR
   * the student role entitlement
   *
   * @return the matching course roles
   */
  public static HashSet<CourseMembership.Role> getInstructorAndStudentRoles()
  {
    // A role holding both entitlements appears only once, since the union is built in a set.
    HashSet<CourseMembership.Role> roles = new HashSet<CourseMembership.Role>();
    roles.addAll(getInstructorRoles());
    roles.addAll(getStudentRoles());
    return roles;
  }

  /**
   * Joins the pk1 of each id with dots, so ids with pk1 12 and 34 give "12.34". A null or empty
   * argument gives "". Every id must be a PkId, or the cast throws ClassCastException.
   */
  public static String createParentId(Id... ids)
  {
    if (ids == null || ids.length == 0)
      return "";
    StringBuilder parentId = new StringBuilder();
    for (Id id : ids)
    {
      parentId.append(((PkId) id).getPk1() + ".");
    }
    // Drops the dot left after the last pk1.
    return parentId.substring(0, parentId.length() - 1);
  }
  /**
   * On a cache miss, loads the course. A community-level course uses the community tab's tab group
   * and a courseMain redirect. Any other course takes both the tab group and the launch URL from
   * CourseXO. The result is wrapped in a frameset link and cached, and later calls return that
   * string without loading the course again.
   */
  public static String getCourseHomeUrl(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    long notificationCourseId = ((PkId) courseId).getPk1();
    StringBuilder courseUrl = new StringBuilder();
    StringBuilder redirectUrl = new StringBuilder();
    String tabtabGroupStr = null;
    boolean isCourseUrlPresent = false;

    // The check and the later put are separate steps, so two concurrent misses may both build a
    // link, and the second put replaces the first.
    if (_mapCourseLink.get(notificationCourseId) != null)
    {
      isCourseUrlPresent = true;
    }

    if (!isCourseUrlPresent)
    {
      Course course = CourseManagerFactory.getInstance().getCourse(courseId);
      if (course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
      {
        TabManager tabMgr = TabManagerFactory.getInstance();
        Id tabId = tabMgr.loadByNavigationItem(Tab.TabType.community.getHandle()).getId();
        tabtabGroupStr = tabMgr.getTabTabGroupIdStr(null, tabId);
        redirectUrl
            .append("/webapps/blackboard/execute/courseMain?course_id=")
            .append(courseId.getExternalString());
      }
      else
      {
        CourseXO xoCourse = new CourseXO(course);
        tabtabGroupStr = xoCourse.getTabTabGroupStr();
        redirectUrl.append(xoCourse.getLaunchUrl());
      }

      // The redirect is URL-encoded so that its own "?" and "&" stay inside the url parameter
      // instead of splitting the frameset query.
      courseUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=").append(tabtabGroupStr)
          .append("&url=").append(UrlUtil.encodeUrl(redirectUrl.toString()));
      _mapCourseLink.put(notificationCourseId, courseUrl.toString());
    }
    else
    {
      courseUrl.append(_mapCourseLink.get(notificationCourseId));
    }
    return courseUrl.toString();
  }

  // Builds (and caches) a frameset link that opens the course discussion board
  public static String createCourseLinkMapForDB(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    // Follows the same cache-then-build steps as getCourseHomeUrl, but both branches redirect to
    // the discussion board; only the source of the tab group id differs.
    long notificationCourseId = ((PkId) courseId).getPk1();
    StringBuilder courseUrl = new StringBuilder();
    StringBuilder redirectUrl = new StringBuilder();
    String tabtabGroupStr = null;
    boolean isCourseUrlPresent = false;
    if (_mapDBCourseLink.get(notificationCourseId) != null)
    {
      isCourseUrlPresent = true;
    }
    if (!isCourseUrlPresent)
    {
      Course course = CourseManagerFactory.getInstance().getCourse(courseId);
      if (course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
      {
        TabManager tabMgr = TabManagerFactory.getInstance();
        Id tabId = tabMgr.loadByNavigationItem(Tab.TabType.community.getHandle()).getId();
        tabtabGroupStr = tabMgr.getTabTabGroupIdStr(null, tabId);
        redirectUrl.append(getCourseDBRedirectUrl(courseId));

      }
      else
      {
        CourseXO xoCourse = new CourseXO(course);
        tabtabGroupStr = xoCourse.getTabTabGroupStr();
        redirectUrl.append(getCourseDBRedirectUrl(courseId));
      }

      courseUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=").append(tabtabGroupStr)
          .append("&url=").append(UrlUtil.encodeUrl(redirectUrl.toString()));
      _mapDBCourseLink.put(notificationCourseId, courseUrl.toString());
    }
    else
    {
      courseUrl.append(_mapDBCourseLink.get(notificationCourseId));
    }
    return courseUrl.toString();
  }

  /**
   * Loads the discussion board's course-entry navigation item to get the tool_id. A failed lookup
   * surfaces as KeyNotFoundException or PersistenceException to the create methods.
   */
  private static String getCourseDBRedirectUrl(Id courseId) throws KeyNotFoundException,
      PersistenceException
  {
    StringBuilder redirectUrl = new StringBuilder();
    NavigationItem nItem = NavigationItemDbLoader.Default.getInstance()
        .loadByApplicationAndComponentType(
            CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString(),
            NavigationItem.ComponentType.COURSE_ENTRY);
    redirectUrl.append("/webapps/blackboard/content/launchLink.jsp?course_id=")
        .append(courseId.getExternalString()).append("&tool_id=")
        .append(nItem.getId().getExternalString()).append("&tool_type=TOOL&mode=view&mode=reset");
    return redirectUrl.toString();
  }

  /**
   * Builds a frameset link to a group's forum list inside the course's tab group and caches it by
   * group pk1.
   */
  public static String createGroupLinkMapForDB(Id courseId, Id groupId)
      throws KeyNotFoundException, PersistenceException
  {
    long notificationCourseId = ((PkId) courseId).getPk1();
    long notificationGroupId = ((PkId) groupId).getPk1();
    String tabtabGroupStr = null;
    String courseUrl = null;
    StringBuilder groupUrl = new StringBuilder();
    StringBuilder redirectUrl = new StringBuilder();
    if (_mapDBGroupLink.get(notificationGroupId) == null)
    {
      // Called for its side effect, which guarantees that the course discussion board entry exists
      // in _mapDBCourseLink before it is read on the next line.
      createCourseLinkMapForDB(courseId);
      courseUrl = _mapDBCourseLink.get(notificationCourseId);
      // reuse the tab_tab_group_id value from the cached course link
      tabtabGroupStr = courseUrl.substring(courseUrl.indexOf("=") + 1, courseUrl.indexOf("&"));
      // The text between the first "=" and the first "&" is the tab group value, because the link
      // built in createCourseLinkMapForDB starts "frameset.jsp?tab_tab_group_id=X&url=", with X
      // being the value taken. Changing that format breaks this extraction.
      redirectUrl.append(getGroupDBRedirectUrl(courseId, groupId));

      groupUrl.append("/webapps/portal/frameset.jsp?tab_tab_group_id=")
          .append(tabtabGroupStr + "&url=").append(UrlUtil.encodeUrl(redirectUrl.toString()));
      _mapDBGroupLink.put(notificationGroupId, groupUrl.toString());
    }
    else
    {
      groupUrl.append(_mapDBGroupLink.get(notificationGroupId));
    }

    return groupUrl.toString();
  }

  /**
   * Builds the forum-list URL purely from the two external id strings, without any database
   * lookup.
   */
  private static String getGroupDBRedirectUrl(Id courseId, Id groupId)
  {
    StringBuilder redirectUrl = new StringBuilder();
    redirectUrl
        .append("/webapps/discussionboard/do/conference?action=list_forums&course_id=")
        .append(courseId.getExternalString()).append("&nav=group_forum&group_id=")
        .append(groupId.getExternalString());
    return redirectUrl.toString();
  }

  /**
   * Only reads the cache, so it returns null until getCourseHomeUrl has run for this course.
   */
  public static String getCourseLink(Id courseId)
  {
    long notificationCourseId = ((PkId) courseId).getPk1();
    return _mapCourseLink.get(notificationCourseId);
  }

  public static String getCourseDBLink(Id courseId)
  {
    long notificationCourseId = ((PkId) courseId).getPk1();
    return _mapDBCourseLink.get(notificationCourseId);
  }

  public static String getGroupDBLink(Id groupId)
  {
    long notificationGroupId = ((PkId) groupId).getPk1();
    return _mapDBGroupLink.get(notificationGroupId);
  }

  /**
   * Returns the live cache map rather than a copy, so writes through it change the cache. It
   * returns null rather than an empty map when the cache holds nothing.
   */
  public static Map<Long, String> getCourseLinkMap()
  {
    if (_mapCourseLink.size() == 0)
    {
      return null;
    }
    return _mapCourseLink;
  }

  public static Map<Long, String> getCourseDBLinkMap()
  {
    if (_mapDBCourseLink.size() == 0)
    {
      return null;
    }
    return _mapDBCourseLink;
  }

  public static Map<Long, String> getGroupDBLinkMap()
  {
    if (_mapDBGroupLink.size() == 0)
    {
      return null;
    }
    return _mapDBGroupLink;
  }

  /**
   * Delegates with no goto URL, so the gotoUrlIsFull flag passed along has no effect.
   */
  public static String getGradeCenterUrl(Id courseId, boolean inFrameset)
  {
    return getGradeCenterGotoFwdUrl(courseId, null, false, inFrameset);
  }

  public static String getGradeCenterGotoFwdUrl(Id courseId, String gotoUrl, boolean gotoUrlIsFull,
      boolean inFrameset)
  {
    String gradeCenterUrl = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id="
        + courseId.toExternalString();
    // The goto parameter and its gotoUrlIsFull flag are appended only when gotoUrl is non-empty.
    if (StringUtil.notEmpty(gotoUrl))
    {
      gradeCenterUrl += "&goto=" + UrlUtil.encodeUrl(gotoUrl) + "&gotoUrlIsFull="
          + String.valueOf(gotoUrlIsFull);
    }

    return inFrameset ? getFramesetWrappedUrl(gradeCenterUrl) : gradeCenterUrl;
  }

  /**
   * Unlike the course links, this wrapper carries no tab_tab_group_id. It also appends
   * disable_promiscuous_decodes=true after the encoded URL.
   */
  private static String getFramesetWrappedUrl(String url)
  {
    return new StringBuilder().append("/webapps/portal/frameset.jsp?url=").append(
        UrlUtil.encodeUrl(url)).append("&").append("disable_promiscuous_decodes").append("=true")
        .toString();
  }

  /**
   * All three ids go into the query through toExternalString, and the URL is not cached.
   */
  public static String getGradeDetailsUrl(Id outcomeDefinitionId, Id courseId,
      Id courseMembershipId, boolean inFrameset)
  {
    String gotoURL = "/webapps/gradebook/do/instructor/viewGradeDetails?course_id="
        + courseId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString()
        + "&courseMembershipId=" + courseMembershipId.toExternalString();
    return inFrameset ? getFramesetWrappedUrl(gotoURL) : gotoURL;
  }

  /**
   * A private constructor keeps this static-only class from being instantiated.
   */
  private NautilusUtils()
  {
  }
}
