package blackboard.platform.plugin;

import blackboard.data.content.Content;
import blackboard.data.content.CourseDocument;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.course.CourseEntitlement;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.AccessManagerServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.HttpAuthManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.EditModeUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PlugInUtil is a collection of  utility methods.
 *
 *
 */
public class PlugInUtil
{
  /**
   * Gets the File pointing to the configuration directory for the plug-in.
   * Plug-in's should store all configuration files into this directory. Only
   * the plug-in and the container have filesystem access to the configuration
   * directory.
   * @param vid Virtualization Id
   * @param handle PlugIn handle
   * @return File pointing to the configuration directory
   * @throws PlugInException if no such plug-in.
   */
  public static File getConfigDirectory(String vid, String handle) throws PlugInException
  {
    return new PlugInConfig(vid, handle).getConfigDirectory();
  }

  /**
   * Determines if user is authenticated and authorized for the entitlement
   * required to proceed.  This method will check to ensure the user has an
   * anonymous session first, checks for a set of entitlements. If user is not
   * authorized to proceed, this method will force them back to the access
   * denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException when authentication fails to be determined.
   */
  private static boolean isAuthorizedFor(HttpServletRequest request,
                                         HttpServletResponse response,
                                         String[] entitlement)
      throws PlugInException
  {
    // The redirect to login already happens inside ensureAuthenticatedUser, so an unauthenticated
    // user gets false back with no second redirect. Any failure,
    // including an IOException from a redirect, is rethrown as a PlugInException.
    try
    {
      boolean isAuthenticated = ensureAuthenticatedUser(request, response);
      if (!isAuthenticated)
        return false;

      // The user needs only one of the listed entitlements. The entitlement check runs only once
      // the user is authenticated, so a response never carries both the login redirect and the
      // access-denied redirect.
      if (SecurityUtil.userHasAnyEntitlements(entitlement))
        return isAuthenticated;
      else
        return sendAccessDeniedRedirect(request, response);
    }
    catch (Exception e)
    {
      throw new PlugInException("Authentication failed.", e);
    }
  }

  /**
   * Determines if user is authenticated and authorized for system top.
   * This method will check to ensure the user has an anonymous session first,
   * then checks for system administration tab.  If user is not authorized
   * to proceed, this method will force them back to the access denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException
   */
  public static boolean authorizeForSystemAdmin(HttpServletRequest request,
                                                HttpServletResponse response)
      throws PlugInException
  {
    String[] entitlements = { "system.administration.top.VIEW" };
    return isAuthorizedFor(request, response, entitlements);
  }

  /**
   * Determines if user is authenticated and authorized for a course.
   * This method will check to ensure the user has an anonymous session first,
   * then checks for a course entitlement.  If user is not
   * authorized to proceed, this method will force them back to the access
   * denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException
   */
  public static boolean authorizeForCourse(HttpServletRequest request,
                                                HttpServletResponse response)
      throws PlugInException
  {
    String[] entitlements = { "course.VIEW" };
    return isAuthorizedFor(request, response, entitlements);
  }

  /**
   * Determines if user is authenticated and authorized for a course control
   * panel.  This method will check to ensure the user has an anonymous session
   * first, then checks for a course control panel entitlement.  If user is not
   * authorized to proceed, this method will force them back to the access
   * denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException
   */
  public static boolean authorizeForCourseControlPanel(HttpServletRequest request,
                                                       HttpServletResponse response)
      throws PlugInException
  {
    String[] entitlements = { "course.control_panel.VIEW" };
    return isAuthorizedFor(request, response, entitlements);
  }

  /**
   * Determines if user is authenticated and authorized for course editable
   * content. This method will check to ensure the user has an anonymous session
   * first, then checks for a course content modify or create entitlement.  If
   * user is not authorized to proceed, this method will force them back to the
   * access denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException
   */
  public static boolean authorizeForCourseEditableContent(HttpServletRequest request,
                                                          HttpServletResponse response)
      throws PlugInException
  {
    // Either entitlement is enough, because isAuthorizedFor accepts any one of those listed.
    String[] entitlements = { PlugInConstants.MODIFY_COURSE_CONTENT,
                              PlugInConstants.CREATE_COURSE_CONTENT };
    return isAuthorizedFor(request, response, entitlements);
  }

  /**
   * Determines if user is authenticated and authorized for course control panel
   * content. This method will check to ensure the user has an anonymous session
   * first, then checks for a course content modify entitlement.  If user is not
   * authorized to proceed, this method will force them back to the access
   * denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user should return, otherwise return true
   * @throws PlugInException
   */
  public static boolean authorizeForCourseControlPanelContent(HttpServletRequest request,
                                                              HttpServletResponse response)
      throws PlugInException
  {
    String[] entitlements = { PlugInConstants.MODIFY_COURSE_CONTENT };
    return isAuthorizedFor(request, response, entitlements);
  }

  /**
   * Ensures the current user has an anonymous session. If there is no auth
   * information held in the current session, the user will be redirected to
   * login.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return false if the user has not been authenticated, otherwise return true
   * @throws IOException when redirection to login has failed.
   */
  public static boolean ensureAuthenticatedUser(HttpServletRequest request,
                                                HttpServletResponse response)
      throws IOException
  {
    // The session is read from the request with no null check, so this line relies on the session
    // manager always returning a session.
    BbSession bbSession = BbSessionManagerServiceFactory.getInstance().getSession(
        request);
    if (!bbSession.isAuthenticated())
    {
      // The caller must stop writing to the response once this returns false, since a redirect has
      // already been sent.
      AccessManagerServiceFactory.getInstance().sendLoginRedirect(request, response);
      return false;
    }

    return true;
  }

  /**
   * Sends a user back to an access denied page.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return always return false
   * @throws IOException when redirection to access denied page has failed.
   */
  public static boolean sendAccessDeniedRedirect(HttpServletRequest request,
                                                 HttpServletResponse response)
      throws IOException
  {
    // The result is always false, so callers can write "return sendAccessDeniedRedirect(...)" to
    // stop processing in a single statement.
    HttpAuthManager.sendAccessDeniedRedirect(request, response);
    return false;
  }

  /**
   * @deprecated
   * @param courseDoc a course document, not used
   * @return always the control panel handle
   */
  @Deprecated
  public static String getNavItemHandle(CourseDocument courseDoc)
  {
    // The argument is ignored; every course document maps to the same handle.
    return "control_panel";
  }


  /**
   * @deprecated
   * @param p_contentId Id
   * @return Editable content for the given content Id
   */
  @Deprecated
  public static String getEditableContentReturnURL(Id p_contentId)
  {
    // Loads the content item to find its course id
    String strCourseId;
    // Any failure to load the content, such as an unknown id, falls back to the unset id. The URL
    // is still built, but it carries that id as its course id.
    try
    {
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(p_contentId);
      strCourseId = contentItem.getCourseId().toExternalString();
    }
    catch(Exception ex)
    {
      // A non-null course id is always passed on, so the two-argument overload always sees a
      // course id to compare against the system course.
      strCourseId = Id.UNSET_ID.toExternalString();
    }
    return getEditableContentReturnURL(p_contentId.toExternalString(), strCourseId);
  }

  /**
   * Return an editable content reference which Content Management UI can understand
   * @param p_contentId Id
   * @param p_courseId Id
   * @return  Editable content for the given content Id
   */
  public static String getEditableContentReturnURL(Id p_contentId, Id p_courseId)
  {
    return getEditableContentReturnURL(p_contentId.toExternalString(), p_courseId.toExternalString());
  }

  /**
   * @deprecated
   * @param p_contentId Id
   * @return Display content for the given content Id
   */

  @Deprecated
  public static String getDisplayContentReturnURL(Id p_contentId)
  {
    // Loads the content item to find its course id
    String strCourseId;
    try
    {
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(p_contentId);
      strCourseId = contentItem.getCourseId().toExternalString();
    }
    catch(Exception ex)
    {
      strCourseId = Id.UNSET_ID.toExternalString();
    }
    return getDisplayContentReturnURL(p_contentId.toExternalString(), strCourseId);
  }

  /**
   * @param p_contentId content to select in the display
   * @param p_courseId course id so course navigation will set
   * @return  display content reference which Content Management UI can understand
   */
  public static String getDisplayContentReturnURL(Id p_contentId, Id p_courseId)
  {
   return getDisplayContentReturnURL(p_contentId.toExternalString(), p_courseId.toExternalString());
  }



  /**
   *
   * @deprecated
   * @param p_contentId External string id for a programmatically created content
   * @return  Current edit view of this URL
   */
  @Deprecated
  public static String getEditableContentReturnURL(String p_contentId)
  {
    // Loads the content item to find its course id
    String strCourseId;
    try
    {
      // The external string is turned back into an Id of the content data type so the loader can
      // look it up.
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(bbPm.generateId(Content.DATA_TYPE, p_contentId));
      strCourseId = contentItem.getCourseId().toExternalString();
    }
    catch(Exception ex)
    {
      strCourseId = Id.UNSET_ID.toExternalString();
    }
    return getEditableContentReturnURL(p_contentId, strCourseId);
  }

  /**
   *
   * @param p_contentId External string id for a programmatically created content
   * @param p_courseId External string id for the associated course containing the code
   * @return  Current edit view of this URL
   */
  public static String getEditableContentReturnURL(String p_contentId, String p_courseId)
  {
    String returnUrl = "/webapps/blackboard/content/listContentEditable.jsp?content_id=" + p_contentId;
    // A null course id leaves the course parameter off entirely.
    if (null != p_courseId)
    {
      Id systemId = null;
      try
      {
        // If the system course cannot be loaded, systemId stays null, and the course id is then
        // always appended.
        systemId = CourseDbLoader.Default.getInstance().loadSystemCourse().getId();
      }
      catch (Exception ex)
      {

      }
      //Only send through the course id parameter if we are not requesting the system
      if (null == systemId || !systemId.getExternalString().equals(p_courseId) )
      {
        // Content of the system course is listed without a course_id. For example, content id
        // "_5_1" with course "_9_1" gives "...?content_id=_5_1&course_id=_9_1".
        returnUrl = returnUrl + "&course_id=" +  p_courseId;
      }
    }
    // If this should be a quick edit, append this
    if (null != NavigationItemControl.getMode())
      returnUrl =returnUrl + "&mode=quick";
    return returnUrl;
  }

  /**
   * @deprecated
   * @param p_contentId External string id for a programmatically created content
   * @return  Current view of this URL
   */
  @Deprecated
  public static String getDisplayContentReturnURL(String p_contentId)
  {
    // Loads the content item to find its course id
    String strCourseId;
    try
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      Content contentItem = ContentDbLoader.Default.getInstance().loadById(bbPm.generateId(Content.DATA_TYPE, p_contentId));
      strCourseId = contentItem.getCourseId().toExternalString();
    }
    catch(Exception ex)
    {
      strCourseId = Id.UNSET_ID.toExternalString();
    }
    return getDisplayContentReturnURL(p_contentId, strCourseId);
  }

  /**
   * @param p_contentId External string id for a programmatically created content
   * @param p_courseId Course id for the containing course
   * @return URL returning the user to this content in a display view
   */
  public static String getDisplayContentReturnURL(String p_contentId, String p_courseId)
  {
    // Unlike the editable form, this URL never drops the course id for the system course and never
    // adds a quick mode.
    String returnUrl = "/webapps/blackboard/content/listContent.jsp?content_id=" + p_contentId;
    if(p_courseId != null)
      returnUrl = returnUrl + "&course_id=" + p_courseId;
    return returnUrl;
  }

  /**
   * Return an content reference which Content Management UI can understand.  The url will either return the user to the calling content
   * for editing or to a display version depending on if the course is in edit mode of not.
   * @param p_contentId Id
   * @param p_courseId Id
   * @return  Editable content for the given content Id
   */
  public static String getContentReturnURL(Id p_contentId, Id p_courseId)
  {
    // Edit mode is keyed to the course-areas configure entitlement, so a user in edit mode is sent
    // back to the editable list rather than the display list.
    boolean courseMenuEditMode = EditModeUtil.getEditMode(CourseEntitlement.CONFIGURE_COURSE_AREAS.getEntitlementUid());
    if (courseMenuEditMode)
      return getEditableContentReturnURL(p_contentId, p_courseId);
    else
      return getDisplayContentReturnURL(p_contentId, p_courseId);
  }

  /**
  *
  * @param p_contentId External string id for a programmatically created content
  * @param p_courseId External string id for the associated course containing the code
   * @return URL returning the user to this content in a display view
   */
  public static String getContentReturnURL(String  p_contentId, String p_courseId)
  {
    boolean courseMenuEditMode = EditModeUtil.getEditMode(CourseEntitlement.CONFIGURE_COURSE_AREAS.getEntitlementUid());
    if (courseMenuEditMode)
      return getEditableContentReturnURL(p_contentId, p_courseId);
    else
      return getDisplayContentReturnURL(p_contentId, p_courseId);
  }

  /**
   * Returns the URL for returning the user back to a VTBE.
   * @return url to the VTBE
   */
  public static String getInsertToVtbePostUrl()
  {
    return "/webapps/wysiwyg/ch1/insertToEditorAndClose.jsp";
  }
  /**
   * @param plugInVendorId
   * @param plugInHandle
   * @return Returns the URI stem for the current plug-in.
   */
  public static String getUriStem(String plugInVendorId, String plugInHandle)
  {
    String stem = "";
    // Any failure, whether there is no context, no plug-in or a null plug-in, yields an empty
    // stem. The caller then gets a bare relative path from getUri.
    try
    {
      VirtualInstallation vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
      return getUriStem(plugInVendorId, plugInHandle, vi);
    }
    catch (Exception e)
    {
      // no big deal
    }
    return stem;
  }

  /**
   * @param plugInVendorId
   * @param plugInHandle
   * @return Returns the URI stem for the current plug-in.
   */
  public static String getUriStem(String plugInVendorId, String plugInHandle, VirtualInstallation vi)
  {
    // getPlugIn returns null when the lookup fails, and getUriStem(pin, vi) would then throw on
    // pin.getDeployType(). This overload gives no protection against that.
    PlugIn pin = getPlugIn(plugInVendorId, plugInHandle);
    return getUriStem(pin, vi);
  }

  /**
   * @param pin
   * @return Returns the URI stem for the current plug-in.
   */
  public static String getUriStem(PlugIn pin, VirtualInstallation vi)
  {
    // The stem always ends with "/", so the relative paths given to getUri should not start with
    // one. For example, a web app plug-in gives "/webapps/<unique handle>/".
    StringBuilder uriStem = new StringBuilder();
    if (pin.getDeployType() == PlugIn.DeployType.NET_WEBAPP)
    {
      uriStem.append("/webapps-net");
    }
    else
    {
      uriStem.append("/webapps");
    }
    uriStem.append("/");
    // The unique handle depends on the virtual installation, so the same plug-in can have
    // different stems on different installations.
    uriStem.append(PlugInManagerFactory.getInstance().getUniqueHandle(pin, vi));
    uriStem.append("/");
    return uriStem.toString();
  }


  /**
   * @param pin The plug-in to use to construct the uri.
   * @param path The path relative to the URI stem
   * @return Returns the full URI of a specific file with in a plug-in.
   */
  public static String getUri(PlugIn pin, String path)
  {
    String uri = "";
    // On any failure this returns "", not the path alone, unlike getUri(String, String, String).
    try
    {
      VirtualInstallation vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();
      return getUriStem(pin, vi) + path;
    }
    catch (Exception e)
    {
      // no biggie
    }
    return uri;
  }


  /**
   * @param plugInVendorId The stable vendor Id of the plug-in.
   * @param plugInHandle The stable handle of the plug-in.
   * @param path The path relative to the URI stem
   * @return the URI of a specific file within a plug-in.
   */
  public static String getUri(String plugInVendorId, String plugInHandle,
                              String path)
  {
    return getUriStem(plugInVendorId, plugInHandle) + path;
  }

  /**
   * @deprecated use getCourseId() full stop
   * @param request The current HttpServletRequest.
   * @return The Id of the current Course.
   */
  @Deprecated
  public static Id getCourseId(HttpServletRequest request)
  {
    return getCourseId();
  }

  /**
   * @return The Id of the current Course
   */
  public static Id getCourseId()
  {
    return ContextManagerFactory.getInstance().getContext().getCourseId();
  }

  /**
   * @param plugInVendorId The stable vendor Id of the plug-in.
   * @param plugInHandle The stable handle of the plug-in.
   */
  private static PlugIn getPlugIn(String plugInVendorId, String plugInHandle)
  {
    PlugIn plugin = null;
    try
    {
      plugin = PlugInManagerFactory.getInstance().getPlugIn(plugInVendorId,
          plugInHandle);
    }
    catch (Exception e)
    {
      // no big deal.
    }
    return plugin;
  }

  /**
   * Returns the tool type associated with a navigation item.  Basically the
   * navigation family is examined, and the matching tool type is returned.
   * @param item the navigation item
   * @return the tool type associated with the family
   */
  public static String getToolType(NavigationItem item)
  {
    // Families not listed here fall through to the course tool label below.
    BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("plugin");

    String family = item.getFamily();
    if ("admin_main".equals(family))
    {
      return _bundle.getString("tooltype.admin.panel");
    }
    else if ("communication".equals(family))
    {
      return _bundle.getString("tooltype.course.tool");
    }
    else if ("agroup".equals(family))
    {
      return _bundle.getString("tooltype.group.tool");
    }
    else if ("control_panel".equals(family))
    {
      return _bundle.getString("tooltype.generic.tool");
    }
    else if ("admin_console".equals(family))
    {
      return _bundle.getString("tooltype.admin_console.tool");
    }
    else if ("0".equals(family))
    {
      return _bundle.getString("tooltype.generic.tool");
    }

    return _bundle.getString("tooltype.course.tool");
  }
}
