/*
 * Static helpers for a course map that build view and edit URLs for content and staff info
 * entries, resolve a readable location for a course link, and decide whether TOC entries, content
 * and staff info are available or editable. The content URL builders first ask a
 * ContentHandlerWrapper, chosen from the course and the current context's group, for a handler
 * URL, and fall back to a generic content listing page. The availability checks walk up parent
 * chains by recursion. The editability checks combine the shared static entitlement array with
 * course entitlements and navigation item entitlements.
 */
package blackboard.data.coursemap.impl;

import blackboard.collab.persist.CollabSessionDbLoader;
import blackboard.data.content.Content;
import blackboard.data.content.ContentHandlerWrapper;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.StaffInfoDbLoader;
import blackboard.persist.course.GroupDbLoader;
import blackboard.persist.discussionboard.ForumDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.TabDbLoader;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.content.LearningUnitNavigationHelper;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MapItemUtil
{
  /**
   * Lessons get a learning unit URL from LearningUnitNavigationHelper. Otherwise the handler's
   * view URL wins if it is non-empty; failing that the listContent page is built, e.g. a
   * non-folder item X under parent P yields content_id=P#X, while a folder F yields content_id=F
   * with no anchor.
   */
  public static String getContentTocViewUrl(Content content, Course course, boolean isLesson)
  {
    if (isLesson) {
      return LearningUnitNavigationHelper.buildViewUrl(course.getId(), content.getId());
    }

    // The handler wrapper depends on the group of the current request context, so this needs a
    // context to be set on the calling thread.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    boolean isFolder = content.getIsFolder();
    String viewUrl = chw.getViewUrl(content);
    if (StringUtil.notEmpty(viewUrl)) {
      return viewUrl;
    }
    Id contentId = content.getId();
    // A folder lists its own children; a plain item can only be shown inside its parent's listing,
    // so the parent is listed and the anchor scrolls the page to the item.
    Id cId = isFolder ? contentId : content.getParentId();
    String anchor = isFolder ? "" : new StringBuilder().append("#").append(contentId.toExternalString()).toString();
    return new StringBuilder().append("/webapps/blackboard/content/listContent.jsp?course_id=").append(course.getId().toExternalString()).append("&content_id=").append(cId.toExternalString()).append(anchor).toString();
  }

  /**
   * Same fallback as getContentTocViewUrl; only the lesson case differs, building a
   * displayLearningUnit viewItem URL directly instead of asking LearningUnitNavigationHelper.
   */
  public static String getContentViewUrl(Content content, Course course, boolean isLesson) {
    if (isLesson) {
      return new StringBuilder().append("/webapps/blackboard/execute/displayLearningUnit?action=viewItem&course_id=").append(course.getId().toExternalString()).append("&content_id=").append(content.getId().toExternalString()).toString();
    }

    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    String viewUrl = chw.getViewUrl(content);
    if (StringUtil.notEmpty(viewUrl)) {
      return viewUrl;
    }
    boolean isFolder = content.getIsFolder();
    Id contentId = content.getId();
    Id cId = isFolder ? contentId : content.getParentId();
    String anchor = content.getIsFolder() ? "" : new StringBuilder().append("#").append(contentId.toExternalString()).toString();
    return new StringBuilder().append("/webapps/blackboard/content/listContent.jsp?course_id=").append(course.getId().toExternalString()).append("&content_id=").append(cId.toExternalString()).append(anchor).toString();
  }

  /**
   * Edit URLs take the handler's control panel URL (getCpViewUrl) first and otherwise point at the
   * editable listing page, using the same folder-or-parent and anchor rule as the view URLs.
   */
  public static String getContentTocEditUrl(Content content, Course course) {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    String editUrl = chw.getCpViewUrl(content);
    if (StringUtil.notEmpty(editUrl)) {
      return editUrl;
    }
    boolean isFolder = content.getIsFolder();
    Id contentId = content.getId();
    Id cId = isFolder ? contentId : content.getParentId();
    String anchor = isFolder ? "" : new StringBuilder().append("#").append(contentId.toExternalString()).toString();
    return new StringBuilder().append("/webapps/blackboard/content/listContentEditable.jsp?course_id=").append(course.getId().toExternalString()).append("&content_id=").append(cId.toExternalString()).append(anchor).toString();
  }

  /**
   * Builds exactly the same URL as getContentTocEditUrl for the same content and course.
   */
  public static String getContentEditUrl(Content content, Course course) {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    ContentHandlerWrapper chw = ContentHandlerWrapper.getInstance(course, ctx.getGroup());
    String editUrl = chw.getCpViewUrl(content);
    if (StringUtil.notEmpty(editUrl)) {
      return editUrl;
    }
    boolean isFolder = content.getIsFolder();
    Id contentId = content.getId();
    Id cId = isFolder ? contentId : content.getParentId();
    String anchor = isFolder ? "" : new StringBuilder().append("#").append(contentId.toExternalString()).toString();
    return new StringBuilder().append("/webapps/blackboard/content/listContentEditable.jsp?course_id=").append(course.getId().toExternalString()).append("&content_id=").append(cId.toExternalString()).append(anchor).toString();
  }

  /**
   * Both staff info URLs go through launchLink.jsp with tool_type STAFF_INFO; the view form passes
   * mode=view, the edit form below passes mode=cpview.
   */
  public static String getStaffInfoViewUrl(Id staffInfoId, Id courseId) {
    return new StringBuilder().append("/webapps/blackboard/content/launchLink.jsp?course_id=").append(courseId.toExternalString()).append("&tool_id=").append(staffInfoId.toExternalString()).append("&tool_type=STAFF_INFO&mode=view").toString();
  }

  public static String getStaffInfoEditUrl(Id staffInfoId, Id courseId) {
    return new StringBuilder().append("/webapps/blackboard/content/launchLink.jsp?course_id=").append(courseId.toExternalString()).append("&tool_id=").append(staffInfoId.toExternalString()).append("&tool_type=STAFF_INFO&mode=cpview").toString();
  }

  /**
   * Folders keep their stored title; a non-folder entry describes a person, so its shown title is
   * the long-form name formatted by the current locale, with an empty middle name.
   */
  public static String getStaffInfoTitle(StaffInfo stfInfo) {
    String title = stfInfo.getTitle();
    if (!stfInfo.getIsFolder()) {
      title = LocaleManagerFactory.getInstance().getLocale().formatName(stfInfo.getGivenName(), "", stfInfo.getFamilyName(), stfInfo.getSirTitle(), BbLocale.Name.LONG);
    }

    return title;
  }

  /**
   * A null link or a referred-to type not handled below gives "". Content links give a
   * slash-joined path of titles in the order loadContentPath returns them, e.g. titles "Week 1"
   * then "Notes" give "/Week 1/Notes". Assessment links use the link's own title with no load;
   * other types load the referenced object and return its title or label, and a failed load
   * surfaces as PersistenceException.
   */
  public static String getCourseLinkLocation(Link link) throws PersistenceException {
    if (null == link) {
      return "";
    }
    Id refId = link.getReferredToId();
    Link.ReferredToType refType = link.getReferredToType();
    if (refType == Link.ReferredToType.CONTENT) {
      List<Content> contentTree = ContentDbLoader.Default.getInstance().loadContentPath(refId);
      StringBuilder path = new StringBuilder();
      Iterator<Content> iterator = contentTree.iterator();
      while (iterator.hasNext()) { Content c = iterator.next();
        path.append(new StringBuilder().append("/").append(c.getTitle()).toString());
      }
      return path.toString();
    }
    if (refType == Link.ReferredToType.BLOG_JOURNAL) {
      return BlogDAO.get().loadById(refId).getTitle();
    }
    if (refType == Link.ReferredToType.COLLAB_SESSION) {
      return CollabSessionDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    if (refType == Link.ReferredToType.COURSE_ASSESSMENT) {
      return link.getTitle();
    }
    if (refType == Link.ReferredToType.COURSE_TOC) {
      return CourseTocDbLoader.Default.getInstance().loadById(refId).getLabel();
    }
    if (refType == Link.ReferredToType.FORUM) {
      return ForumDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    if (refType == Link.ReferredToType.GROUP) {
      return GroupDbLoader.Default.getInstance().loadById(refId).getTitle();
    }
    if (refType == Link.ReferredToType.MODULE_PAGE) {
      return TabDbLoader.Default.getInstance().loadById(refId).getLabel();
    }
    if (refType == Link.ReferredToType.STAFF_INFO) {
      StaffInfo stfInfo = StaffInfoDbLoader.Default.getInstance().loadById(refId);
      return LocaleManagerFactory.getInstance().getLocale().formatName(stfInfo.getGivenName(), "", stfInfo.getFamilyName(), stfInfo.getSirTitle(), BbLocale.Name.LONG);
    }
    if (refType == Link.ReferredToType.TOOL) {
      return NavigationItemDbLoader.Default.getInstance().loadById(refId).getLabel();
    }
    return "";
  }

  /**
   * Checks run in order: a disabled entry is never available. Without a membership, course support
   * and system admins always see it, observers follow allowObservers and everyone else follows
   * allowGuests. With a membership, a guest role follows allowGuests and any other role sees the
   * entry. The user must be non-null, since its role is read before any check.
   */
  public static boolean isCourseTocAvailable(CourseToc toc, User user, CourseMembership membership) {
    User.SystemRole userSystemRole = user.getSystemRole();

    if (!toc.getIsEnabled()) {
      return false;
    }

    if (membership == null) {
      if ((userSystemRole != null) && ((userSystemRole == User.SystemRole.COURSE_SUPPORT) || (userSystemRole == User.SystemRole.SYSTEM_ADMIN)))
      {
        return true;
      }if ((userSystemRole != null) && (userSystemRole == User.SystemRole.OBSERVER))
      {
        return toc.getAllowObservers();
      }
      return toc.getAllowGuests();
    }

    if (RoleUtil.isGuestRole(membership.getRole())) {
      return toc.getAllowGuests();
    }

    return true;
  }

  // content counts as available only if it and all of its ancestors are visible
  public static boolean isContentAvailable(Id contentId, Map<Id, Content> contentMap, Map<Id, ContentStatus> statusMap)
  {
    // A missing status map or missing status counts as not visible. Recursion stops at an id
    // absent from contentMap or at an unset parent id, and && skips the parent walk once the
    // result is false; e.g. a visible item whose parent is hidden returns false.
    Content content = (Content)contentMap.get(contentId);
    boolean isAvailable = false;
    if (statusMap != null) {
      ContentStatus status = (ContentStatus)statusMap.get(contentId);
      if (status != null) {
        isAvailable = status.getIsVisible();
      }
    }
    if ((content != null) && (content.getParentId().isSet())) {
      isAvailable = (isAvailable) && (isContentAvailable(content.getParentId(), contentMap, statusMap));
    }

    return isAvailable;
  }

  /**
   * An entry is available only if it and every ancestor report available. Parents not yet in
   * infoMap are loaded and put into it, so the caller's map grows as a cache and must accept put.
   */
  public static boolean isStaffInfoAvailable(StaffInfo staffInfo, Map<Id, StaffInfo> infoMap) throws PersistenceException {
    boolean isAvailable = staffInfo.getIsAvailable();

    if (staffInfo.getParentId().isSet()) {
      StaffInfo parentInfo = (StaffInfo)infoMap.get(staffInfo.getParentId());
      if (parentInfo == null) {
        parentInfo = StaffInfoDbLoader.Default.getInstance().loadById(staffInfo.getParentId());
        infoMap.put(parentInfo.getId(), parentInfo);
      }
      isAvailable = (isAvailable) && (isStaffInfoAvailable(parentInfo, infoMap));
    }

    return isAvailable;
  }

  public static boolean isContentEditable(String target, String application) {
    // Converts the string target to the CourseToc.Target enum and applies the enum overload.
    return isContentEditable((CourseToc.Target)CourseToc.Target.fromFieldName(target, CourseToc.Target.class), application);
  }

  /**
   * Scans the shared entitlement array and stops at the first one the current user holds; false if
   * none is held.
   */
  public static boolean hasContentEditableEntitlement()
  {
    boolean ret = false;

    for (CourseEntitlement entitlement : _editableContentEntitlementList) {
      ret = entitlement.isEntitled();
      if (ret) {
        break;
      }
    }

    return ret;
  }

  /**
   * Joins every entitlement UID with commas; the substring drops the trailing comma, e.g. "a,b,"
   * becomes "a,b". This relies on the array being non-empty.
   */
  public static String getContentEditableEntitlementMessage()
  {
    StringBuilder sb = new StringBuilder();

    for (CourseEntitlement entitlement : _editableContentEntitlementList) {
      sb.append(entitlement.getEntitlementUid() + ",");
    }

    return sb.toString().substring(0, sb.length() - 1);
  }

  /**
   * Content targets, meaning CONTENT, CONTENT_ITEM or an APPLICATION naming the content area, are
   * editable with any entitlement from the shared array or CONFIGURE_COURSE_AREAS. The listed tool
   * applications and STAFF_INFO use the entitlement of the application's CP_ENTRY navigation item,
   * discussion board uses a fixed toggle-edit navigation item, and each of these also accepts
   * CONFIGURE_COURSE_AREAS. Any other target or application stays false. For APPLICATION targets
   * the application string must be non-null, since equals is called on it.
   */
  public static boolean isContentEditable(CourseToc.Target target, String application)
  {
    boolean ret = false;
    try
    {
      if ((target == CourseToc.Target.CONTENT) || (target == CourseToc.Target.CONTENT_ITEM) || ((target == CourseToc.Target.APPLICATION) && (application.equals(CourseNavigationApplicationType.CONTENT_AREA.getApplicationString()))))
      {
        ret = (hasContentEditableEntitlement()) || (CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled());
      }
      else
      {
        NavigationItem nItem;
        if (target == CourseToc.Target.APPLICATION) {
          if ((application.equals(CourseNavigationApplicationType.CS_PORTFOLIO.getApplicationString())) || (application.equals(CourseNavigationApplicationType.EMAIL.getApplicationString())) || (application.equals(CourseNavigationApplicationType.GLOSSARY.getApplicationString())) || (application.equals(CourseNavigationApplicationType.MESSAGES.getApplicationString())) || (application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString())) || (application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString())) || (application.equals(CourseNavigationApplicationType.ADDRESS_BOOK.getApplicationString())) || (application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString())) || (application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString())) || (application.equals(CourseNavigationApplicationType.TASKS.getApplicationString())) || (application.equals(CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString())) || (application.equals(CourseNavigationApplicationType.CALENDAR.getApplicationString())) || (application.equals(CourseNavigationApplicationType.COURSE_OBJECTIVES.getApplicationString())))
          {
            // The control panel entry for the tool carries the entitlement that governs editing
            // it.
            nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(application, NavigationItem.ComponentType.CP_ENTRY);

            ret = (SecurityUtil.userHasEntitlement(nItem.getEntitlementUid())) || (CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled());
          }
          else
          {
            if (application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString())) {
              // Discussion board is matched through its navigation item's internal handle rather
              // than through its CP_ENTRY item.
              nItem = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle("discussion_board_toggle_edit");

              ret = (SecurityUtil.userHasEntitlement(nItem.getEntitlementUid())) || (CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled());
            }

          }

        }
        else if (target == CourseToc.Target.STAFF_INFO) {
          nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(application, NavigationItem.ComponentType.CP_ENTRY);

          ret = (SecurityUtil.userHasEntitlement(nItem.getEntitlementUid())) || (CourseEntitlement.CONFIGURE_COURSE_AREAS.isEntitled());
        }
      }

    }
    catch (Exception e)
    {
      // Every failure, checked persistence errors included, is rethrown unchecked with the
      // original message appended, so callers need no throws clause.
      throw new RuntimeException(new StringBuilder().append("An error occurred while creating the CourseTocItem:").append(e.getMessage()).toString(), e);
    }

    return ret;
  }

  /**
   * Holding any one of these entitlements grants content editing; hasContentEditableEntitlement
   * checks them in this order and getContentEditableEntitlementMessage lists them in this order.
   */
  private static final CourseEntitlement[] _editableContentEntitlementList = { CourseEntitlement.DELETE_COURSE_CONTENT, CourseEntitlement.VIEW_ADAPTIVE_RELEASE, CourseEntitlement.MODIFY_COURSE_CONTENT, CourseEntitlement.MODIFY_ADAPTIVE_RELEASE, CourseEntitlement.COPY_COURSE_CONTENT, CourseEntitlement.CREATE_ADAPTIVE_RELEASE, CourseEntitlement.DELETE_ADAPTIVE_RELEASE, CourseEntitlement.DASHBOARD_VIEW, CourseEntitlement.CREATE_COURSEOBJECTIVE_ALIGNMENT, CourseEntitlement.CREATE_LEARNINGSTANDARDS_ALIGNMENT };
}
