/*
 * Builds the course-map tree: it turns course menu entries, content, tool navigation items, staff
 * info, forums, groups, blogs and collaboration sessions into MapItem objects with launch URLs and
 * an availability flag. The CourseToc entry point branches on the entry's target type and, when
 * recurse is true, calls the get*Children methods, which call the matching create overloads again,
 * so the tree is built depth-first. Every lookup goes through the CourseMapData passed in, which
 * supplies the course, content, per-user content status, staff info and tool lists. All launch
 * URLs come from getLinkUrl. The TOC, content, navigation and staff-info builders rethrow any
 * exception as a RuntimeException.
 */
package blackboard.data.coursemap.impl;

import blackboard.collab.data.CollabSession;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFolder;
import blackboard.data.content.Link;
import blackboard.data.content.StaffInfo;
import blackboard.data.content.StaffInfoFolder;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseToolUtil;
import blackboard.data.course.Group;
import blackboard.data.course.PortfolioToolsUtil;
import blackboard.data.coursemap.ContentMapItem;
import blackboard.data.coursemap.ContentTocItem;
import blackboard.data.coursemap.CourseNavigationUtil;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.coursemap.NavigationMapItem;
import blackboard.data.coursemap.NavigationTocItem;
import blackboard.data.coursemap.StaffInfoMapItem;
import blackboard.data.discussionboard.Forum;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.content.LinkDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.platform.blog.Blog;
import blackboard.util.URLUTF8Encoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has only static methods and no fields. Calls share nothing except the CourseMapData and user
 * objects their callers pass in.
 */
public class MapItemFactory
{

  /**
   * Creates a CourseTocItem with the given CourseToc, User, CourseMembership,
   * and CourseMapData.
   * 
   * @param toc the CourseToc
   * @param user the User
   * @param membership the CourseMembership
   * @param mapData the CourseMapData
   * @param recurse whether the children should be included
   * @return an initialized CourseTocItem
   */
  public static CourseTocItem create(CourseToc toc, User user, CourseMembership membership, CourseMapData mapData, boolean recurse)
  {
    // The catch below catches Exception, so a missing lookup that leads to a NullPointerException
    // in any branch also ends up as the wrapped RuntimeException.
    try
    {
      Course course = mapData.getCourse();
      String courseIdStr = course.getId().toExternalString();
      // This folder icon is the default for every branch. The APPLICATION branch may replace it
      // through the icon lookup, and MODULE replaces it with the globe icon.
      String iconUrl = "/images/ci/icons/folderopen_ti.gif";
      String viewUrl = null;
      String editUrl = null;
      // Stays null when the target type matches none of the branches below, when the tool is not
      // available at this service level, or when it is a portfolio tool and portfolio is disabled.
      // Callers must expect a null item.
      CourseTocItem result = null;

      CourseToc.Target targetType = toc.getTargetType();
      if(targetType == CourseToc.Target.APPLICATION)
      {
        NavigationItemControl nic = NavigationItemControl.createInstance(toc.getInternalHandle());
        if(!nic.isAvailable((course.getServiceLevelType() == Course.ServiceLevel.FULL ? 2 : 4)))
        {
          // Returning null leaves the tool out of the map entirely. That is different from an item
          // that is built but marked unavailable.
          return result;
        }

        String application = nic.getNavigationItem().getApplication();

        // repress Portfolio Tools if Portfolio isn't active
        if (!PortfolioToolsUtil.isPortfolioToolAndPortfolioIsDisabled(application))
        {

          iconUrl = CourseNavigationUtil.doLookupIconByApplicationname(application, iconUrl);
          // View and edit URLs first point at the same navigation item in view and cpview modes.
          // For some tools below, the edit URL is moved to a separate control-panel navigation
          // item.
          viewUrl = getLinkUrl(courseIdStr, nic.getNavigationItem().getId().toExternalString(), null, "TOOL", "view");
          editUrl = getLinkUrl(courseIdStr, nic.getNavigationItem().getId().toExternalString(), null, "TOOL", "cpview");
          NavigationItem nItem;
          // For Application Targets we need to determine if a toc is editable.
          if (application.equals(CourseNavigationApplicationType.CS_PORTFOLIO.getApplicationString())
              || application.equals(CourseNavigationApplicationType.EMAIL.getApplicationString())
              || application.equals(CourseNavigationApplicationType.GLOSSARY.getApplicationString())
              || application.equals(CourseNavigationApplicationType.MESSAGES.getApplicationString())
              || application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString())
              || application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString())
              || application.equals(CourseNavigationApplicationType.ADDRESS_BOOK.getApplicationString())
              || application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString())
              || application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString())
              || application.equals(CourseNavigationApplicationType.TASKS.getApplicationString())
              || application.equals(CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString())
              || application.equals(CourseNavigationApplicationType.CALENDAR.getApplicationString())
              || application.equals(CourseNavigationApplicationType.COURSE_OBJECTIVES.getApplicationString()))
          {
            // find the corresponding Nav Item for this application.
            nItem = NavigationItemDbLoader.Default.getInstance().loadByApplicationAndComponentType(
                nic.getNavigationItem().getApplication(), NavigationItem.ComponentType.CP_ENTRY);

            // nItem is loaded before the editability check, but it is only used when the check
            // passes. A null result from the loader would fail here and be rethrown by the catch.
            if (MapItemUtil.isContentEditable(targetType, application))
            {
              NavigationItemControl cPNic = NavigationItemControl.createInstance(nItem.getInternalHandle());
              editUrl = getLinkUrl(courseIdStr, cPNic.getNavigationItem().getId().toExternalString(), null, "TOOL", "cpview");
            }
          }
          else if(application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString()))
          {
            // The discussion board finds its editing entry by a fixed internal handle, not by the
            // CP_ENTRY lookup the other tools use.
            nItem = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle("discussion_board_toggle_edit");
            if (MapItemUtil.isContentEditable(targetType, application))
            {
              
              NavigationItemControl cPNic = NavigationItemControl.createInstance(nItem.getInternalHandle());
              editUrl = getLinkUrl(courseIdStr, cPNic.getNavigationItem().getId().toExternalString(), null, "TOOL", "cpview");
            }
          }
          // The item is available only when both the menu-entry check and the navigation-item
          // check pass. The guest flag is worked out from the user and membership.
          boolean isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) &&
                               CourseNavigationUtil.isNavigationItemAvailableInCourse(nic, user, course, membership, CourseToolUtil.isGuestUser(user, membership));
          
          //This is a hard-coded exception to allow guests access to Announcements tool
          if(application.equals(CourseNavigationApplicationType.ANNNOUNCEMENTS.getApplicationString()) && membership == null && toc.getAllowGuests() && course.getAllowGuests()){
        	  // This override ignores the two checks above. It applies only to Announcements, only
        	  // when there is no membership, and only when both the menu entry and the course
        	  // allow guests.
        	  isAvailable = true; 
          }
          
          result = new NavigationTocItem(toc, nic, iconUrl, viewUrl, editUrl, isAvailable);
          if(recurse)
          {
            // Child items depend on the tool: getNavigationItemChildren picks sub-tools, forums,
            // groups, sessions, blogs or staff info by handle or application name.
            result.setChildren(getNavigationItemChildren(nic, user, membership, mapData, recurse));
          }
        }
      }
      else if(targetType == CourseToc.Target.CONTENT || targetType == CourseToc.Target.CONTENT_ITEM)
      {
        boolean isAvailable = false;
        // The content is fetched from the map data by the menu entry's content id. If it is
        // absent, cnt is null and the next step fails into the wrapped RuntimeException.
        Content cnt = mapData.getContent(toc.getContentId());
        isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && 
                      MapItemUtil.isContentAvailable(cnt.getId(), mapData.getContentMap(), mapData.getUserContentStatusMap(user.getId()));
        // The reviewed flag comes from this user's status for the content. The code assumes that
        // status object is never null.
        result = new ContentTocItem(toc, cnt, course, isAvailable, mapData.getContentStatus(cnt.getId(), user.getId()).getReviewed());
        if(recurse)
        {
          // A top-level content area starts with inLesson false. getContentChildren turns it on
          // below any content that is a lesson.
          result.setChildren(getContentChildren(cnt, user, false, mapData, recurse));
        }
      }
      else if(targetType == CourseToc.Target.LINK)
      {
        // A non-null toc id selects the toc_id form of the URL, so no tool type is needed. For
        // example, the toc id T3 in view mode gives
        // ...launchLink.jsp?course_id=C1&toc_id=T3&mode=view.
        viewUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "view");
        editUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "cpview");
        
        result = new CourseTocItem(toc, iconUrl, viewUrl, editUrl, MapItemUtil.isCourseTocAvailable(toc, user, membership));
      }
      else if(targetType == CourseToc.Target.STAFF_INFO)
      {
        // The root staff info backs the menu entry. The edit URL stays the view URL unless staff
        // information is editable for this target type.
        StaffInfo stfInfo = mapData.getRootStaffInfo();
        viewUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "view");
        editUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "view");
        
        if (MapItemUtil.isContentEditable(targetType, "staff_information"))
        {
          editUrl = getLinkUrl(courseIdStr, stfInfo.getId().toExternalString(), null, "STAFF_INFO", "cpview");
        }
        
        // Both the menu entry and the root staff info must be available.
        boolean isAvailable = MapItemUtil.isCourseTocAvailable(toc, user, membership) && MapItemUtil.isStaffInfoAvailable(stfInfo, mapData.getStaffInfoMap());
        
        result = new CourseTocItem(toc, iconUrl, viewUrl, editUrl, isAvailable);
        
        // The link info records the root staff info id, so the item refers to that object as well
        // as to the menu entry.
        result.setLinkInfo(Link.ReferredToType.STAFF_INFO, stfInfo.getId());
        if(recurse)
        {
          result.setChildren(getStaffInfoChildren(stfInfo, mapData, recurse));
        }
      }
      else if(targetType == CourseToc.Target.DIVIDER)
      {
        // Dividers carry no URLs and are always marked available.
        result = new CourseTocItem(toc, iconUrl, null, null, true);
      }
      else if(targetType == CourseToc.Target.URL)
      {
        String newURL = toc.getUrl();
        
        // Pages not opened in a new window are shown inside the content wrapper page. The label
        // and target URL are passed URL-encoded as displayName and href. Pages opened in a new
        // window keep the raw URL as it is.
        if(!toc.getLaunchInNewWindow()) 
        {
          newURL = "/webapps/blackboard/content/contentWrapper.jsp?course_id="+
                     course.getId().toExternalString()+
                     "&displayName="+
                     URLUTF8Encoder.encode(toc.getLabel()) +
                     "&href="+
                     URLUTF8Encoder.encode(toc.getUrl());
        }
        
        // The same URL serves as view and edit. Availability comes only from the entry's enabled
        // flag; the general menu-entry check is skipped.
        result = new CourseTocItem(toc, iconUrl, newURL, newURL, toc.getIsEnabled());
      }
      else if(targetType == CourseToc.Target.SUBHEADER)
      {
        // Subheaders are built like dividers: no URLs, always available.
        result = new CourseTocItem(toc, iconUrl, null, null, true);
      }
      else if(targetType == CourseToc.Target.MODULE)
      {
        iconUrl = "/images/ci/icons/globe_ti.gif";
        viewUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "view");
        editUrl = getLinkUrl(courseIdStr, null, toc.getId().toExternalString(), null, "cpview");
        // The module page link is found by this menu entry's id as referrer. A missing link makes
        // setLinkInfo below fail into the wrapped RuntimeException.
        Link link = LinkDbLoader.Default.getInstance().loadByReferrerIdAndType(toc.getId(), Link.ReferrerType.COURSE_TOC);
        // The item is available only when the menu entry is available and the map data says module
        // pages are enabled.
        result = new CourseTocItem(toc, iconUrl, viewUrl, editUrl, MapItemUtil.isCourseTocAvailable(toc, user, membership) && mapData.isModulePageEnabled());
        result.setLinkInfo(Link.ReferredToType.MODULE_PAGE, link.getReferredToId());
      }

      return result;
    }
    catch(Exception e)
    {
      // The original message is appended and the cause is chained, so the first failure stays
      // visible.
      throw new RuntimeException("An error occurred while creating the CourseTocItem:" + e.getMessage(), e);
    }
  }

  /**
   * Creates a ContentMapItem initialized with the given Content, User, inLesson flag, and CourseMapData.
   * 
   * @param content the Content
   * @param user the User
   * @param inLesson whether the item is in a lesson
   * @param mapData the CourseMapData
   * @param recurse whether the children should be included
   * @return an initialized ContentMapItem
   */
  public static ContentMapItem create(Content content, User user, boolean inLesson, CourseMapData mapData, boolean recurse)
  {
    try
    {
      Course course = mapData.getCourse();
      // Unlike the TOC content branch, only content-level availability is checked here; there is
      // no menu-entry check.
      boolean isAvailable = MapItemUtil.isContentAvailable(content.getId(), mapData.getContentMap(), mapData.getUserContentStatusMap(user.getId()));
      // inLesson is stored on the item. The reviewed flag is looked up from the map data for this
      // content and user.
      ContentMapItem result = new ContentMapItem(content, course, isAvailable, mapData.getContentStatus(content.getId(), user.getId()).getReviewed(), inLesson);
      if(recurse)
      {
        result.setChildren(getContentChildren(content, user, inLesson, mapData, recurse));
      }

      return result;
    }
    catch(Exception e)
    {
      throw new RuntimeException("An error occurred while creating the ContentMapItem:" + e.getMessage(), e);
    }
  }

  /**
   * Returns a list of MapItems for the children of the given Content parent Content.
   * 
   * @param parentContent the parent Content
   * @param user the User
   * @param inLesson whether the item is in a lesson
   * @param mapData the CourseMapData
   * @return a List of MapItems
   */
  public static List<MapItem> getContentChildren(Content parentContent, User user, boolean inLesson, CourseMapData mapData, boolean recurse)
  {
    // Content that is not a folder yields an empty list, never null.
    List<MapItem> result = new ArrayList<MapItem>();
    if(parentContent instanceof ContentFolder)
    {
      ContentFolder folder = (ContentFolder)parentContent;
      for(Content c : folder.getChildren())
      {
        // The lesson flag is inherited. For a plain folder A containing lesson B containing item
        // C, C gets true because B is a lesson, and everything under C gets true because C
        // received true.
        result.add(create(c, user, (inLesson || parentContent.getIsLesson()), mapData, recurse));
      }
    }
    return result;
  }

  /**
   * Creates a NavigationMapItem with the given NavigationItemControl and parent Navigation item  for the specified course.
   * 
   * @param nic the NavigationItemControl
   * @param user the User
   * @param membership the CourseMembership
   * @param mapData the CourseMapData
   * @return an initialized NavigationMapItem
   */
  public static NavigationMapItem create(NavigationItemControl nic, User user, CourseMembership membership, CourseMapData mapData, boolean recurse)
  {
    try
    {
      Course course = mapData.getCourse();
      String courseIdStr = course.getId().toExternalString();
      // Uses the one-argument icon lookup, unlike the TOC branch, which passes a default icon.
      String iconUrl = CourseNavigationUtil.doLookupIconByApplicationname(nic.getNavigationItem().getApplication());
      String viewUrl = getLinkUrl(courseIdStr, nic.getNavigationItem().getId().toExternalString(), null, "TOOL", "view");

      // This availability check takes four arguments with no guest flag and no menu-entry check.
      boolean isAvailable = CourseNavigationUtil.isNavigationItemAvailableInCourse(nic, user, course, membership);

      // The label is resolved for this course and user, with null as the third argument.
      NavigationMapItem result = new NavigationMapItem(nic, nic.getLabel(course, user, null), iconUrl, viewUrl, isAvailable);
      // Without recurse the children stay null. With recurse they are replaced by a list, which
      // may be empty.
      result.setChildren(null);
      if(recurse)
      {
        result.setChildren(getNavigationItemChildren(nic, user, membership, mapData, recurse));
      }
      return result;
    }
    catch(Exception e)
    {
      throw new RuntimeException("An error occurred while creating the NavigationMapItem:" + e.getMessage(), e);
    }
  }

  /**
   * Returns a List of MapItems for the children of the given parent NavigationItemControl.
   * 
   * @param parentNavItem the parent NavigationItemControl
   * @param user the User
   * @param membership the CourseMembership
   * @return a List of MapItems
   */
  public static List<MapItem> getNavigationItemChildren(NavigationItemControl parentNavItem, User user, CourseMembership membership, CourseMapData mapData, boolean recurse)
  {
    // Tools that match none of the cases below get an empty list.
    List<MapItem> result = new ArrayList<MapItem>();
    try
    {
      Id courseId = mapData.getCourse().getId();
      String handle = parentNavItem.getNavigationItem().getInternalHandle();
      String application =  parentNavItem.getNavigationItem().getApplication();
      
      // The internal handle, not the application name, is compared with these three types'
      // application strings.
      if(handle.equals(CourseNavigationApplicationType.TOOLS_AREA.getApplicationString()) 
          || handle.equals(CourseNavigationApplicationType.SEND_EMAIL.getApplicationString())
          || handle.equals(CourseNavigationApplicationType.PERSONAL_INFO.getApplicationString()))
      {   
        parentNavItem.loadParent();
        for(NavigationItemControl child : parentNavItem.loadChildren())
        {
          // Each sub-tool is built by the NavigationItemControl overload, which comes back here
          // for its own children when recurse is true.
          result.add(create(child, user, membership, mapData, recurse));
        }
      }
      else if(application.equals(CourseNavigationApplicationType.DISCUSSION_BOARD.getApplicationString()))
      {
        // Forums, groups and collaboration sessions become leaf items; recurse is not passed on to
        // them.
        for(Forum f : mapData.getForums())
        {
          result.add(create(f, courseId));
        }
      }
      else if(application.equals(CourseNavigationApplicationType.GROUPS.getApplicationString()))
      {
        for(Group g : mapData.getGroups())
        {
          result.add(create(g));
        }
      }
      else if(application.equals(CourseNavigationApplicationType.COLLAB.getApplicationString()))
      {
        for(CollabSession c : mapData.getCollabSessions())
        {
          result.add(create(c));
        }
      }
      else if(application.equals(CourseNavigationApplicationType.BLOGS.getApplicationString()) || application.equals(CourseNavigationApplicationType.JOURNAL.getApplicationString()))
      {
        // Only the blog list is null-checked. The forum, group and session lists are iterated
        // directly.
        List<Blog> blogs = mapData.getBlogs();
        if (blogs != null)
        {
          for(Blog b : blogs)
          {
              // Blogs and journals share create(Blog), so both use the BLOGS icon and the
              // BLOG_JOURNAL link type.
              result.add(create(b));
          }
        }
      }
      else if (application.equals(CourseNavigationApplicationType.STAFF_INFO.getApplicationString()))
      {
        // The empty list is replaced by the root staff info's children, built the same way as
        // under a staff-info menu entry.
        result = getStaffInfoChildren(mapData.getRootStaffInfo(), mapData, recurse);
      }

      return result;
    }
    catch(Exception e)
    {
      throw new RuntimeException("An error occurred while creating the NavigationMapItem:" + e.getMessage(), e);
    }
  }
  
  /**
   * Builds a staff-info item for one node of the staff-info tree and, when recurse is true, its
   * subtree. Availability is taken from the map data's copy of the node, looked up by id, rather
   * than from the object passed in.
   */
  public static StaffInfoMapItem create(StaffInfo staffInfo, CourseMapData mapData, boolean recurse)
  {
    try
    {
      Course course = mapData.getCourse();
      Id staffInfoId = staffInfo.getId();
    
      boolean isAvailable = MapItemUtil.isStaffInfoAvailable(mapData.getStaffInfo(staffInfoId), mapData.getStaffInfoMap());
      StaffInfoMapItem result = new StaffInfoMapItem(staffInfo, isAvailable, course.getId());
      // Folders first get null children. When recurse is true the next step replaces them with a
      // list, which is empty for a non-folder.
      if(staffInfo.getIsFolder())
      {
        result.setChildren(null);
      }
      if(recurse)
      {
        result.setChildren(getStaffInfoChildren(staffInfo, mapData, recurse));
      }
      return result;
    }
    catch(Exception e)
    {
      throw new RuntimeException("An error occurred while creating the StaffInfoMapItem:" + e.getMessage(), e);
    }
  }

  /**
   * Returns a list of MapItems for the children of the given parent StaffInfo.
   * 
   * @param parentStaffInfo the parent StaffInfo
   * @param mapData the CourseMapData
   * @return a List of MapItems
   */
  public static List<MapItem> getStaffInfoChildren(StaffInfo parentStaffInfo, CourseMapData mapData, boolean recurse)
  {
    // A non-folder node yields an empty list, never null.
    List<MapItem> result = new ArrayList<MapItem>();
    if(parentStaffInfo instanceof StaffInfoFolder)
    {
      StaffInfoFolder folder = (StaffInfoFolder)parentStaffInfo;
      
      for(StaffInfo child : folder.getChildren())
      {
        // Each child goes back through create(StaffInfo, ...), which recurses here when recurse is
        // true.
        result.add(create(child, mapData, recurse));
      }
    }
    return result;
  }

  /**
   * Returns a MapItem for a Forum.
   * 
   * @param forum a Forum
   * @param courseId the course id
   * @return a MapItem for the Forum
   */
  public static MapItem create(Forum forum, Id courseId)
  {
    // The forum item uses the discussion board icon. Its availability comes only from the forum's
    // date restrictions.
    String iconUrl = CourseNavigationApplicationType.DISCUSSION_BOARD.getIconURL();
    String viewUrl = getLinkUrl(courseId.toExternalString(), forum.getId().toExternalString(), null, "FORUM", "view");
    // The same URL serves as view and edit.
    MapItem result = new MapItem(forum.getTitle(), iconUrl, viewUrl, viewUrl, forum.getIsAvailableWithinDateRestrictions(), false);
    result.setLinkInfo(Link.ReferredToType.FORUM, forum.getId());
    return result;
  }

  /**
   * Returns a MapItem for a group.
   * 
   * @param group a Group
   * @return a MapItem for the Group
   */
  public static MapItem create(Group group)
  {
    String iconUrl = CourseNavigationApplicationType.GROUPS.getIconURL();
    String viewUrl = getLinkUrl(group.getCourseId().toExternalString(), group.getId().toExternalString(), null, "GROUP", "view");
    MapItem result = new MapItem(group.getTitle(), iconUrl, viewUrl, viewUrl, group.getIsAvailable(), false);
    result.setLinkInfo(Link.ReferredToType.GROUP, group.getId());
    return result;
  }

  /**
   * Returns a MapItem for a blog.
   * 
   * @param blog a Blog
   * @return a MapItem for the Blog
   */
  public static MapItem create(Blog blog)
  {
    // The current time is read once, so the start and end checks below compare against the same
    // moment.
    Calendar now = Calendar.getInstance();
    
    String iconUrl = CourseNavigationApplicationType.BLOGS.getIconURL();
    String viewUrl = getLinkUrl(blog.getCourseId().toExternalString(), blog.getId().toExternalString(), null, "BLOG_JOURNAL", "view");
    boolean isAvailable = blog.getIsAvailable();
    
    // Null start or end dates leave that side open. The comparisons are strict: if the start is
    // 09:00 and now is exactly 09:00, after() is false and the blog is unavailable.
    isAvailable = isAvailable && (blog.getStartDate() == null || now.after(blog.getStartDate()));     
    isAvailable = isAvailable && (blog.getEndDate() == null || now.before(blog.getEndDate()));
    
    MapItem result = new MapItem(blog.getTitle(), iconUrl, viewUrl, viewUrl, isAvailable, false);
    result.setLinkInfo(Link.ReferredToType.BLOG_JOURNAL, blog.getId());
    return result;
  }

  /**
   * Returns a MapItem for a collaboration session.
   * 
   * @param collabSession a CollabSession
   * @return a MapItem for the CollabSession
   */
  public static MapItem create(CollabSession collabSession)
  {
    // Availability works as in create(Blog): the session's own flag, then a strict open-ended date
    // window measured against one reading of the current time.
    Calendar now = Calendar.getInstance();
    
    String iconUrl = CourseNavigationApplicationType.COLLAB.getIconURL();
    // The URL uses the session's own course id, not the one from the map data.
    String viewUrl = getLinkUrl(collabSession.getCourseId().toExternalString(), collabSession.getId().toExternalString(), null, "COLLAB_SESSION", "view");
    boolean isAvailable = collabSession.getIsAvailable();
    
    isAvailable = isAvailable && (collabSession.getStartDate() == null || now.after(collabSession.getStartDate()));     
    isAvailable = isAvailable && (collabSession.getEndDate() == null || now.before(collabSession.getEndDate()));
    
    MapItem result = new MapItem(collabSession.getTitle(), iconUrl, viewUrl, viewUrl, isAvailable, false);
    result.setLinkInfo(Link.ReferredToType.COLLAB_SESSION, collabSession.getId());
    return result;
  }

  /**
   * Formats the link url for the MapItem.
   * 
   * @param courseIdStr the course id as string
   * @param toolIdStr the tool id as string
   * @param tocIdStr the toc id as string
   * @param toolType the tool type
   * @param mode the mode (ie. <code>view</code> or <code>cpview</code>)
   * @return a link url for a NavigationItem, ContentItem, or CourseTocItem
   */
  private static String getLinkUrl(String courseIdStr, String toolIdStr, String tocIdStr, String toolType, String mode)
  {
    // Builds URLs such as
    // /webapps/blackboard/content/launchLink.jsp?course_id=C1&tool_id=T7&tool_type=TOOL&mode=view.
    // Values are appended as given, without encoding.
    StringBuilder result = new StringBuilder("/webapps/blackboard/content/launchLink.jsp?course_id=");
    result.append(courseIdStr);
    
    // A non-null toc id takes precedence: the tool id and tool type are then ignored. Every URL
    // ends with the mode parameter.
    if(tocIdStr != null)
    {
      result.append("&toc_id=").append(tocIdStr);
      result.append("&mode=").append(mode);
    }
    else
    {
      result.append("&tool_id=").append(toolIdStr);
      result.append("&tool_type=").append(toolType);
      result.append("&mode=").append(mode);
    }
    return result.toString();
  }
}
