package blackboard.platform.user;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.registry.UserRegistryUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.platform.contentsystem.data.IBookmark;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.UserFileManager;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.UserDataService;
import blackboard.platform.session.UserDataServiceFactory;
import blackboard.portal.servlet.CMSDataUtil;
import blackboard.portal.view.service.TabGroupViewClassManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This is a utility class to hold common functions that are needed for MyPlaces related tasks
 *
 */
public class MyPlacesUtil
{
  /**
   * User data key under which the My Places settings are stored as one string of key=value pairs,
   * each followed by a comma.
   */
  public static final String MY_PLACES_SETTINGS_KEY = "myplaces.settings";
  public static final String SYS_AVATAR_TYPE_KEY = "system_avatar_setting.type";
  public static final String SYS_AVATAR_IMAGE_DIR_KEY = "system_avatar_setting.image_dir";
  
  /**
   * Splits a key from its value inside one stored pair; only the first occurrence counts when
   * reading.
   */
  public static final String SEPARATOR = "=";
  /**
   * Ends each stored pair, so a saved string always has a trailing comma; values containing a
   * comma would be split apart on reading.
   */
  public static final String DELIMITER = ",";

  /**
   * Links the user can show or hide in My Places; each key defaults to "true" when no saved value
   * exists.
   */
  public enum LinkVisibilitySetting {
    SHOW_MY_COURSES ("my_courses"),
    SHOW_MY_ORGS ("my_organizations"),
    SHOW_MY_BOOKMARKS ("cms_bookmarks"),
    SHOW_MY_CLP_PLACES ("clp_places");

    private final String _userDataKey;
    
    LinkVisibilitySetting(String userDataKey) {
      _userDataKey = userDataKey;      
    }
    
    public String getKey() {
      return _userDataKey;
    }
  }
  
  /**
   * Non-link settings; the two cutoffs default to empty (no cutoff) and the two avatar flags
   * default to "false".
   */
  public enum Setting {
      COURSES_CUTOFF ("courses_cutoff"),
      ORGS_CUTOFF ("orgs_cutoff"),
      AVATAR_SHOW_SYSDEF ("avatar_show_sysdef"),
      AVATAR_SHOW_USER ("avatar_show_user");
      
      private final String _userDataKey;
      
      Setting(String userDataKey) {
        _userDataKey = userDataKey;
      }
      
      public String getKey() {
        return _userDataKey;
      }
    }
  
  public enum AvatarType
  {
    none, system, user
  }
  
  /**
   * Serializes the whole map as key=value, pairs in the map's iteration order, e.g.
   * {my_courses=true} becomes "my_courses=true,". An empty map writes nothing, so the previously
   * stored value stays in place rather than being cleared.
   */
  public static void saveMyPlacesUserData(Map<String, Object> links) {
    String linksUserData = "";    
    for (String linkKey: links.keySet()) {
      linksUserData = linksUserData + linkKey +  MyPlacesUtil.SEPARATOR + links.get(linkKey) + MyPlacesUtil.DELIMITER;      
    }    
    UserDataService userDataService = UserDataServiceFactory.getInstance();
    
    if (StringUtil.notEmpty(linksUserData)) {
      userDataService.setString(MyPlacesUtil.MY_PLACES_SETTINGS_KEY, linksUserData, UserDataService.Scope.PERMANENT);
    }
  }
  
  /**
   * Returns the user data record for My Places set by the end-user as Map of Key Value Pairs.
   * 
   * @return Map of Key Value Pairs for My Places Setting from the user data for current user 
   */
  public static Map<String, String> getMyPlacesUserData() {
    return getMyPlacesUserData(null);
  }

  /**
   * Returns the user data record for My Places set by the end-user as Map of Key Value Pairs.
   * 
   * @param Id userId representing the User Id for which the Map of Key Value Pairs are needed.
   * 
   * @return Map of Key Value Pairs for My Places Setting from the user data for current user 
   */
  public static Map<String, String> getMyPlacesUserData(Id userId) {
    UserDataService userDataService = null;
    String myPlacesUserData = null;
    
    // A set user id reads that user's registry entry; otherwise the current session user's
    // permanent data is read.
    if(null != userId && userId.isSet()) {
      myPlacesUserData = UserRegistryUtil.getString(userId, MY_PLACES_SETTINGS_KEY, null);
    } else {
      userDataService = UserDataServiceFactory.getInstance();
      myPlacesUserData = userDataService.getString(MY_PLACES_SETTINGS_KEY, UserDataService.Scope.PERMANENT, null);
    }
    
    // Defaults go in first so saved pairs overwrite them and any key never saved still has a
    // value; callers rely on the avatar keys being present.
    Map<String, String> userSettingsMap = new HashMap<String, String>();    
    
    //Initialize the map with defaults.
    initializeMap(userSettingsMap);
    
    if (StringUtil.notEmpty(myPlacesUserData)) {
      StringTokenizer tokenizer =  new StringTokenizer(myPlacesUserData, MyPlacesUtil.DELIMITER, false);

      while (tokenizer.hasMoreTokens()) {
        String keyValueString = tokenizer.nextToken();    

        int separatorIndex = keyValueString.indexOf(MyPlacesUtil.SEPARATOR);
        // Skips pairs with no key or an empty value, e.g. "=x" and "orgs_cutoff=", so those keys
        // keep their defaults.
        if(separatorIndex > 0 && separatorIndex < keyValueString.length()-1) {
          userSettingsMap.put(keyValueString.substring(0, separatorIndex), keyValueString.substring(separatorIndex+1));
        }
      }
    }
    
    return userSettingsMap;
  }
  
  /**
   * Fills every known key with its default value before saved data is applied.
   */
  private static void initializeMap(Map<String, String> linksMap) {
    for (LinkVisibilitySetting link: LinkVisibilitySetting.values()) {
      linksMap.put(link.getKey(), String.valueOf(Boolean.TRUE));
    }
    linksMap.put(Setting.COURSES_CUTOFF.getKey(), "");    
    linksMap.put(Setting.ORGS_CUTOFF.getKey(), "");  
    
    linksMap.put(Setting.AVATAR_SHOW_SYSDEF.getKey(), String.valueOf(Boolean.FALSE));
    linksMap.put(Setting.AVATAR_SHOW_USER.getKey(), String.valueOf(Boolean.FALSE));
  }
  
  /**
   * Return the name of the avatar image file from the specified type avatar setting 
   * 
   * @param type
   * @return The file name of the avatar image
   */
  public static String getAvatarImage(AvatarType type, Id userId) throws Exception
  {
    String imageFileName = null;

    // No lookup is done when avatars are off, so the caller gets null.
    if (type.equals(AvatarType.none)) {
      return null;
    }
    
    // Falls back to the user in the current context when no usable id is given.
    if(null == userId || !userId.isSet()) {
      userId = ContextManagerFactory.getInstance().getContext().getUserId();    
    }

    boolean userUploaded = type.equals(AvatarType.user);
    UserFileManager uMgr = (UserFileManager)FileSystemServiceFactory.getInstance().getFileManager(User.DATA_TYPE);
    File imageDir = uMgr.getAvatarDirectory(userUploaded, false, userId);
    
    // Returns null when the directory is missing or empty; otherwise the first entry listed is
    // used, and the order of that listing is not defined, so the directory is expected to hold one
    // image.
    if (imageDir.exists()) {
      if (imageDir.list().length > 0) {
        imageFileName = uMgr.getWebAvatarDirectory(userUploaded, false, userId) + imageDir.list()[0];    
      }
    }

    return imageFileName;
  }
  
  /**
   * Return the name of the avatar image file from the currently applied avatar setting 
   * 
   * @return The file name of the avatar image
   */
  public static String getAvatarImage(Id userId) throws Exception
  {
    return getAvatarImage(getAvatarType(), userId);    
  }
  
  /**
   * Return the name of the avatar image file from the currently applied avatar setting 
   * 
   * @return The file name of the avatar image
   */
  public static String getAvatarImage() throws Exception
  {
    return getAvatarImage(ContextManagerFactory.getInstance().getContext().getUser().getId());    
  }
  
  /**
   * Return current avatar type setting
   * 
   * @return The avatar setting type.
   * @throws PersistenceException 
   */
  public static AvatarType getAvatarType() throws PersistenceException
  {
    // A missing registry entry leaves avatars off; a stored value that is not an enum constant
    // name makes valueOf throw IllegalArgumentException.
    AvatarType type = AvatarType.none;
    SystemRegistryEntryDbLoader srel = SystemRegistryEntryDbLoader.Default.getInstance();
    SystemRegistryEntry typeEntry = null;
    try{
      typeEntry = srel.loadByKey(SYS_AVATAR_TYPE_KEY);      
    }
    catch(KeyNotFoundException knfe){
      //no op if it can't be found.
    }    
    if (typeEntry != null) {
      type = AvatarType.valueOf(typeEntry.getValue());
    }

    return type;
  }

  /**
   * Returns true if there is a current valid selected avatar.
   * 
   * @return true if the avatar setting is enabled.
   * @throws Exception 
   */
  public static boolean avatarsEnabled() throws Exception
  {
    // Reads the registry setting twice, once per comparison.
    return getAvatarType().equals(AvatarType.system) || getAvatarType().equals(AvatarType.user);
  }
  
  /**
   * Returns true if the avatar setting is enabled and the current user wants the avatar
   * displayed to others
   * 
   * @return true if the avatar should be displayed for the current user
   * @throws PersistenceException 
   */
  public static boolean displayAvatar() throws PersistenceException
  {
    return displayAvatar(null);    
  }
  
  /**
   * Returns true if the avatar setting is enabled and the current user wants the avatar
   * displayed to others
   * 
   * @return true if the avatar should be displayed for the specified user
   * @throws PersistenceException 
   */
  public static boolean displayAvatar(Id userId) throws PersistenceException
  {
    Map<String, String> userData = MyPlacesUtil.getMyPlacesUserData(userId);
    
    // The avatar type and the matching per-user flag must both agree; for example type "system"
    // with avatar_show_user=true still gives false.
    return (getAvatarType().equals(AvatarType.system) && 
      userData.get(Setting.AVATAR_SHOW_SYSDEF.getKey()).equals(String.valueOf(Boolean.TRUE))) || 
      (getAvatarType().equals(AvatarType.user) &&
      userData.get(Setting.AVATAR_SHOW_USER.getKey()).equals(String.valueOf(Boolean.TRUE)));
  }
  
  /**
   * Retrieves collection of content system bookmarks available to current user
   * @return Map<IBookmark, String> Bookmark and mapped URL String, key is BookMark
   */
  public static Map<IBookmark, String> getCSBookmarks() {
    
    Map<IBookmark, String> bookmarksMap = new LinkedHashMap<IBookmark, String>();

    List<? extends IBookmark> bookmarks = null;
     
    User user = ContextManagerFactory.getInstance().getContext().getUser();
    Id userId = user.getId();

    bookmarks = ContentSystemServiceExFactory.getInstance().getBookmarkManager().loadBookmarksByUserId(userId);
    
    // A failed tab lookup is only logged; folders then link through "noActiveTabGroup".
    String tabIdStr = null;
    try {
     tabIdStr =TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr("bbcms");
    } catch (Throwable e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
      
    DocumentManagerEx dMgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    for(IBookmark bm : bookmarks) {
      try {
          // Bookmarks whose target cannot be accessed are left out of the map without any log
          // entry.
          dMgr.assertDocumentIsAccessible(bm.getFileEntryPath());
      }catch (Exception e){
          //if the document is not accessible, then skip it
          continue;
      }
      // Files link straight to their WebDAV path; folders open inside the portal frameset.
      if (!bm.getFolderInd()) {
        bookmarksMap.put(bm, dMgr.getRelativeWebDAVURI(bm.getFileEntryPath()));
      }
      else {
        String webUrl = dMgr.getRelativeWebDAVURI(bm.getFileEntryPath());
        if(StringUtil.isEmpty(tabIdStr)) {
          bookmarksMap.put(bm, "/webapps/portal/frameset.jsp?tab_tab_group_id=" + "noActiveTabGroup" + "&url=" + webUrl);                    
        } else {
            String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + tabIdStr + "&url=";
            StringBuilder urlPath = new StringBuilder();
            urlPath.append("/webapps/cmsmain/webui?action=frameset&subaction=tools&p_rightTarget=");
            urlPath.append(webUrl);
            bookmarksMap.put(bm, path + UrlUtil.encodeUrl(urlPath.toString()));
        }
       }
    }
    return bookmarksMap;
  }

  /**
   * Retrieves collection of active Course that currently logged in user is member of and that are available 
   * based on course cut off that user has set in his settings.
   * @return Course Map<Course, String> Courses this user is member of mapped to URL String, sorted on course Id
   */
  public static Map<Course, String> getCourses()
  {
    Iterator<Course> courseStudentIterator = null;
    Iterator<Course> courseNonStudentIterator = null;
    
    String coursesTabIdStr = null;
    // TreeMap to sort entries on Key, ordered lexicographically by course id
    Map<Course, String> courses = new TreeMap<Course, String>(new Comparator<Course>() {
      public int compare(Course c1, Course c2) {
        if (c1.getCourseId().equals(c2.getCourseId()) && 
            c1.getId().toExternalString().equals(c2.getId().toExternalString())) {
          return 0;  
        } else if (c1.getCourseId().equals(c2.getCourseId()) && 
            !c1.getId().toExternalString().equals(c2.getId().toExternalString())) {
          return 1;
        } else {
          return c1.getCourseId().compareTo(c2.getCourseId());
        }
      }
    });
    Course course = null;

    Map<String, String> userData = MyPlacesUtil.getMyPlacesUserData();
    
    // -1 stands for "no cutoff" and is passed on when the setting is empty or not a number.
    int crsCutOffDays = -1;
    
    // Get the number of cut off days for courses from users data 
    try { 
      if(StringUtil.notEmpty(userData.get(MyPlacesUtil.Setting.COURSES_CUTOFF.getKey()))) {
         crsCutOffDays = Integer.parseInt(userData.get(MyPlacesUtil.Setting.COURSES_CUTOFF.getKey()));
      }
    } catch (NumberFormatException nfe) {
      crsCutOffDays = -1;
    }
      
    try {
      Id userId = ContextManagerFactory.getInstance().getContext().getUser().getId();
      List<Course> coursesList = CourseDbLoader.Default.getInstance().loadByUserId(userId);
      List<CourseMembership> membershipsList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId); 
      courseNonStudentIterator = CMSDataUtil.getCoursesAvailableForNonStudentRole(crsCutOffDays, coursesList, membershipsList);
      courseStudentIterator = CMSDataUtil.getCoursesAvailableForStudentRole(crsCutOffDays, coursesList, membershipsList);
    
      // This value is reassigned for each integrated course and stays reassigned, so later
      // non-integrated courses also use the last integrated course's tab group.
      coursesTabIdStr =TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.courses.getHandle());
      String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";
      CourseXO courseXO = null;

      if (courseStudentIterator != null) {
        while (courseStudentIterator.hasNext()) {
          course = courseStudentIterator.next();                    
          courseXO = new CourseXO(course);

          if (CourseIntegrationManagerFactory.getInstance().isCourseIntegrated(course.getId()))
          {
            //if the course is integrated get the tab_tab_group_id from course XO
            coursesTabIdStr = courseXO.getTabTabGroupStr();
          }

          if (StringUtil.notEmpty(coursesTabIdStr)) {
            courses.put(course, path + coursesTabIdStr + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));            
          } else {
            courses.put(course, path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));            
          }                    
        }
      }
      
      if (courseNonStudentIterator != null) {
        while (courseNonStudentIterator.hasNext()) {
          course = courseNonStudentIterator.next();                    
          courseXO = new CourseXO(course);

          if (CourseIntegrationManagerFactory.getInstance().isCourseIntegrated(course.getId()))
          {
            //if the course is integrated get the tab_tab_group_id from course XO
            coursesTabIdStr = courseXO.getTabTabGroupStr();
          }

          if (StringUtil.notEmpty(coursesTabIdStr)) {
            courses.put(course, path + coursesTabIdStr + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));            
          } else {
            courses.put(course, path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(courseXO.getLaunchUrl()));            
          }                   
        }
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    return courses;
  }

  /**
   * Retrieves collection of active Organizations that currently logged in user is member of and that are available 
   * based on orgs cut off that user has set in his settings.
   *
   * @return Course Map<Course, String> Orgs this user is member of mapped to URL String, sorted on course title
   */
  public static Map<Course, String> getOrganizations()
  {
    Iterator<Course> courseStudentIterator = null;
    Iterator<Course> courseNonStudentIterator = null;
    
    String coursesTabIdStr = null;
    // TreeMap to sort entries on Key, ordered lexicographically by course title
    Map<Course, String> orgs = new TreeMap<Course, String>(new Comparator<Course>() {
      public int compare(Course c1, Course c2) {
        if (c1.getTitle().equals(c2.getTitle()) && 
            c1.getCourseId().equals(c2.getCourseId())) {
          return 0;  
        } else if (c1.getTitle().equals(c2.getTitle()) && 
            !c1.getCourseId().equals(c2.getCourseId())) {
          return 1;
        } else {
          return c1.getTitle().compareTo(c2.getTitle());
        }
      }
    });
    
    Course course = null;

 // Get the number of cut off days for orgs from users data
    Map<String, String> userData = MyPlacesUtil.getMyPlacesUserData();    
    // -1 means no cutoff, and is also used when the stored value is not a number.
    int orgCutOffDays = -1;
    try { 
      if(StringUtil.notEmpty(userData.get(MyPlacesUtil.Setting.ORGS_CUTOFF.getKey()))) {
         orgCutOffDays = Integer.parseInt(userData.get(MyPlacesUtil.Setting.ORGS_CUTOFF.getKey()));
      }
    } catch (NumberFormatException nfe) {
      orgCutOffDays = -1;
    }
    
    try {
      Id userId = ContextManagerFactory.getInstance().getContext().getUser().getId();
      List<Course> coursesList = CourseDbLoader.Default.getInstance().loadByUserId(userId);
      List<CourseMembership> membershipsList = CourseMembershipDbLoader.Default.getInstance().loadByUserId(userId); 
      courseNonStudentIterator = CMSDataUtil.getOrgsAvailableForNonStudentRole(orgCutOffDays, coursesList, membershipsList);
      courseStudentIterator = CMSDataUtil.getOrgsAvailableForStudentRole(orgCutOffDays, coursesList, membershipsList);
    
      coursesTabIdStr =TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.community);
      String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";

      if (courseStudentIterator != null) {
        while (courseStudentIterator.hasNext()) {
          course = courseStudentIterator.next();    
          if (StringUtil.notEmpty(coursesTabIdStr)) {
            orgs.put(course, path + coursesTabIdStr + "&url="+ UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));            
          } else {
            orgs.put(course, path + "noActiveTabGroup" + "&url="+ UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));            
          }
        }
      }
      
      if (courseNonStudentIterator != null) {
        while (courseNonStudentIterator.hasNext()) {
          course = courseNonStudentIterator.next();                    
          if (StringUtil.notEmpty(coursesTabIdStr)) {
            orgs.put(course, path + coursesTabIdStr + "&url="+ UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));            
          } else {
            orgs.put(course, path + "noActiveTabGroup" + "&url="+ UrlUtil.encodeUrl("/webapps/blackboard/execute/courseMain?course_id=" + course.getId().getExternalString()));            
          }          
        }
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    return orgs;
  }
  
  /**
   * Retrieves link to System Admin Panel that currently logged in user has entitlement for
   * @return Link to System Admin Panel if user has required entitlement, null otherwise
   */
  public static String getAdminPanelLink() {
    String sysAdminTabIdStr = null;
    
    // Users without the admin entitlement get null and no tab lookup happens.
    if(SecurityUtil.userHasEntitlement("system.administration.top.VIEW")) {
      try {
        sysAdminTabIdStr = TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.admin);
        if (StringUtil.notEmpty(sysAdminTabIdStr)) {
          sysAdminTabIdStr = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + sysAdminTabIdStr;
        } else {
          // Without an active admin tab group the link routes through the tab action for the admin
          // tab type.
          sysAdminTabIdStr = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + "noActiveTabGroup" + "&url=/webapps/portal/execute/tabs/tabAction" + "?tabType=" + "admin";
        }
      } catch (Exception e) {
        LogServiceFactory.getInstance().logError(e.getMessage(), e);
      }
    }
    return sysAdminTabIdStr;    
  }
  
  public static String getPersonalInformationLink() {
    String personalInformationLink = null;
    try {      
        personalInformationLink = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + "noActiveTabGroup" + "&url=/webapps/blackboard/execute/personalInfo";      
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    return personalInformationLink;    
  }

  /**
   * Retrieves link for Nautilus/Analytics Dashboard
   * @return Link for Nautilus/Analytics Dashboard, null otherwise
   */
   public static Map<String, String> getNautilusDashboardLink(String reference) {
          String nautilusDashboardLink = null;
          // Stays null when no tab group has the given reference name and the notification
          // settings entry below is not added, so null is returned.
          Map<String, String> map = null;
          try {      
              TabGroupManager tGrpMgr = TabGroupManagerFactory.getInstance();
              TabTabGroup ttg = tGrpMgr.loadByTabGrpReferenceName(reference);
              if (ttg != null){
                  nautilusDashboardLink  = "/webapps/portal/frameset.jsp?tab_tab_group_id=" + ttg.getId().toExternalString();
                            
                  // Load the Tab corresponding to the tab group to get its label
                  Tab tab = TabManagerFactory.getInstance().loadByTabTabGroupId(ttg.getId());
                  map = new HashMap<String, String>();
                  map.put(tab.getLabel(), nautilusDashboardLink);
              }
              
              // Add a "Notification Settings" caret item.
              // Show the link to all current users except Observer Roles 
              User currentLoggedInUser = ContextManagerFactory.getInstance().getContext().getUser();
              // Observers do not get the notification settings entry.
              if(!User.SystemRole.OBSERVER.equals(currentLoggedInUser.getSystemRole())) {  
                  if (map == null) {
                      map = new HashMap<String, String>();
                  }
                  // The label comes from the "navigation_item" bundle
                  map.put(BundleManagerFactory.getInstance().getBundle("navigation_item").getString("notification_settings_caret.label"), 
                          "/webapps/portal/frameset.jsp?tab_tab_group_id=" + "noActiveTabGroup" 
                          + "&url=" + UrlUtil.encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"));
              }
              
          } catch (Exception e) {
              LogServiceFactory.getInstance().logError(e.getMessage(), e);
          }
          return map;
      } 
  
  public static Map<String, String> getOutcomesMyPlaces() {
    Collection<MyPlacesManager> myPlacesManagers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.myPlacesManager"); 
    MyPlacesManager clpMyPlacesManager = null;
    // The first registered extension of type OUTCOMES is used; if none exists, the getMyPlaces
    // call below throws NullPointerException.
    for(MyPlacesManager m : myPlacesManagers) {
      if (m.getMyPlaceType() == MyPlacesManager.Type.OUTCOMES) {
        clpMyPlacesManager = m;
        break;
      }
    }
    // Keyed by title, so places sharing a title keep only the last one; HashMap gives no fixed
    // order.
    Map<String, String> outcomesMyPlaces = new HashMap<String, String>();
    User user = ContextManagerFactory.getInstance().getContext().getUser();    
    List<MyPlace> myPlacesList = clpMyPlacesManager.getMyPlaces(user);
    
    String outcomesTabIdStr = null;    
    try {
      outcomesTabIdStr =TabGroupViewClassManagerFactory.getInstance().getTabTabGroupIdStr(Tab.TabType.caliper);
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(e.getMessage(), e);
    }
    String path = "/webapps/portal/frameset.jsp?tab_tab_group_id=";
    
    for (MyPlace myPlace : myPlacesList) {
      if (StringUtil.notEmpty(outcomesTabIdStr)) {
        outcomesMyPlaces.put(myPlace.getTitle(), path + outcomesTabIdStr + "&url=" + UrlUtil.encodeUrl(myPlace.getHref()));
      } else {
        outcomesMyPlaces.put(myPlace.getTitle(), path + "noActiveTabGroup" + "&url=" + UrlUtil.encodeUrl(myPlace.getHref()));
      }      
    }
    
    return outcomesMyPlaces;
  }
}
