package blackboard.platform.integration.launch;

import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.GradebookUrlUtil;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.exchange.CourseXO;
import blackboard.platform.integration.exchange.ExchangeObject;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationManager;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * This class wraps logic of constructing links in "single login" link form
 *
 */
public class LaunchHandler
{
  /**
   * An enumeration of all possible single login links
   */
  public enum Type
  {
    Course(blackboard.data.course.Course.DATA_TYPE),
    UserAdminAdd(LmsIntegration.DATA_TYPE),
    UserAdminModify(User.DATA_TYPE),
    UserAdminPasswordChange(User.DATA_TYPE),
    UserAdminCourseEnrollment(blackboard.data.course.Course.DATA_TYPE),
    CourseAdminProperties(blackboard.data.course.Course.DATA_TYPE),
    CourseAdminAdd(LmsIntegration.DATA_TYPE),
    CourseAdminEnrollment(blackboard.data.course.Course.DATA_TYPE),
    PersonalInfo(User.DATA_TYPE),
    PersonalInfoPasswordChange(User.DATA_TYPE),
    StudentCoursesView(blackboard.data.course.Course.DATA_TYPE),
    Portfolio(LmsIntegration.DATA_TYPE),
    Url(LmsIntegration.DATA_TYPE);

    Type(DataType dataType)
    {
      _dataType = dataType;
    }

    /**
     * Returns the external string enumeration name. This string is meant to be passed in a visible fashion into a URL.
     *
     * @return External string representation of this object.
     */
    public String toExternalString()
    {
      return name();
    }

    /**
     * Get the data type for this object
     *
     * @return Data type
     */
    public DataType getDataType()
    {
      return _dataType;
    }

    /**
     * Converts an external string enumeration name to an Type
     *
     * @param str String name
     * @return Type corresponding to the name.
     * @throws IllegalArgumentException If the name does not correspond to a Type
     */
    public static Type fromExternalString(String str)
    {
      // Uses valueOf, so names are case sensitive and must match the constant exactly; null throws
      // NullPointerException.
      return valueOf(str);
    }

    /**
     * Convert a passed XO to its corresponding type
     *
     * @param xo XO to convert
     * @return Corresponding type.
     * @throws IntegrationException Couldn't be converted
     */
    public static Type fromXO(ExchangeObject xo)
      throws IntegrationException
    {
      // Only CourseXO has a matching type; every other exchange object, including null, is
      // rejected.
      if (xo instanceof CourseXO)
      {
        return Course;
      }
      else
      {
        throw new IntegrationException("Unrecognized object");
      }
    }

    /**
     * Data type for the data associated with these launch types (i.e. Courses, Users, LmsIntegrations)
     */
    private DataType _dataType = null;
  }

  private String _launchUrl = null;
  private String _returnUrl = null;
  private Id _integrationId = null;
  private boolean _inConversion = false;

  /**
   * Constructor
   *
   * @param type An enumeration that determines what type of link to construct
   * @param id Id of the object that the single login link reflects. For example, if this is a Type.Course, then it is the ID of the course.
   * @param defaultUrl Url used by some launch types (return url, source url, portfolio id or preexisting url)
   * @throws IntegrationException IF the launch type requested is not supported
   */
  public LaunchHandler(Type type, Id id, String defaultUrl)
    throws IntegrationException
  {
    // Switch on Type and set up_launchUrl and _returnUrl accordingly
    switch (type)
    {
      case Course:
        initForCourseType(id, defaultUrl);
        break;

      case UserAdminModify:
        initForUserAdminModifyType(id, defaultUrl);
        break;

      case UserAdminAdd:
        // These admin types take an integration id rather than a record id, and it is stored
        // before init so the init methods can read it.
        _integrationId = id;
        initForUserAdminAddType();
        break;

      case UserAdminPasswordChange:
        initForAdminPasswordChangeType(id, defaultUrl);
        break;

      case UserAdminCourseEnrollment:
        initForUserAdminCourseEnrollmentType(id);
        break;

      case CourseAdminAdd:
        _integrationId = id;
        initForCourseAdminAddType();
        break;

      case CourseAdminProperties:
        initForCourseAdminPropertiesType(id);
        break;

      case CourseAdminEnrollment:
        initForCourseAdminEnrollmentType(id);
        break;

      case PersonalInfo:
        initForPersonalInfoType(id);
        break;

      case PersonalInfoPasswordChange:
        initForPersonalInfoPasswordChangeType(id);
        break;

      case StudentCoursesView:
        initForStudentCoursesViewType(id);
        break;

      case Portfolio:
        _integrationId = id;
        initForPortfolioType(defaultUrl);
        break;

      case Url:
        _integrationId = id;
        // The Url type rewrites defaultUrl through the integration's provider, so a valid
        // integration id is required.
        _launchUrl = initForPrexistingUrl(defaultUrl);
        break;

      default:
        // Just in case we try to add a new type
        String str = "This code should be updated to handle the new type [%s]";
        // Only reached when a Type constant has no case here. Each new constant must be added to
        // this switch.
        throw new IntegrationException(String.format(str, type.name()));
    }
  }

  /**
   * Is this single login link targeted at a specific integration.
   *
   * @return True if there is a integration id for the link, else false
   */
  public boolean isIntegrated()
  {
    // Id.isValid is used instead of a null check, so an id that is set but not valid also counts
    // as not integrated.
    return Id.isValid(_integrationId);
  }

  /**
   * Returns the integration id for this link, if it has one
   *
   * @return Integration id
   */
  public Id getIntegrationId()
  {
    return _integrationId;
  }

  /**
   * Gets the url to send the user to
   *
   * @return The URL to launch
   */
  public String getLaunchUrl()
  {
    return _launchUrl;
  }

  /**
   * Gets the url for integrations to return the user to
   *
   * @return Return URL
   */
  public String getReturnUrl()
  {
    // A null return URL comes back as an empty string rather than null, so callers can append it
    // without a null check. Any other value is URL-encoded.
    if (_returnUrl == null)
    {
      return "";
    }
    else
    {
      return UrlUtil.encodeUrl(_returnUrl);
    }
  }

  /**
   * Determines the user has an Lms corresponding to the current integration. If they do not, then we need to send them to
   * BB pages to manage them.
   *
   * @param userId User Id that we are checking
   * @return True if the user is owned by the integration
   */
  private boolean isUserOwnedByIntegration(Id userId)
  {
    return (UserIntegrationManagerFactory.getInstance().isUserOwnedByIntegration(userId));
  }

  /**
   * Get if the user executing this request has access to the integration associated with this request
   *
   * @return True if they have access, else false
   * @throws PersistenceException Persistence error determining
   */
  public boolean getUserHasAccess()
    throws PersistenceException
  {
    boolean allowAccess = false;
    Context context = ContextManagerFactory.getInstance().getContext();
    UserIntegrationManagerEx exFactory = null;
    List<Id> userInts = null;

    if (UserIntegrationManagerFactory.getInstance().doesUserHaveIntegrations(context.getUserId()))
    {
      // A null integration id means the link is not tied to one integration, so having any
      // integration at all is enough for access.
      if (_integrationId == null)
      {
        allowAccess = true;
      }
      else
      {
        exFactory = UserIntegrationManagerExFactory.getInstance();
        userInts = exFactory.getAllIntegrationIdsByUserId(context.getUserId(), false);
        for (Id userInt : userInts)
        {
          // Matching is by Id.equals, so one match in the user's list grants access. A user with
          // no integrations is always refused, even when the id is null.
          if (userInt.equals(_integrationId))
          {
            allowAccess = true;
            break;
          }
        }
      }
    }

    return allowAccess;
  }

  /**
   * Gets the cookie string of the current user for this link's integration
   *
   * @return Cookie string, empty string if no cookies
   */
  public String getCookieString(HttpServletRequest request)
  {
    // Must have a valid integration to grab cookies
    if (Id.isValid(_integrationId))
    {
      Context context = ContextManagerFactory.getInstance().getContext();
      return IntegrationUtils.getCookieString(context.getUserId(), _integrationId, request);
    }
    else
    {
      return "";
    }
  }

  /**
   * Updates all integrations for the current user with the cookie values from the current request,
   * unless the request parameter "cookieUpdate" is "false".
   *
   * @param request The current request
   */
  public static void handleCookieUpdates(HttpServletRequest request)
  {
    String cookieUpdate = request.getParameter("cookieUpdate");

    // Only the exact lowercase string "false" skips the update; a missing parameter or any other
    // value leads to an update.
    if ("false".equals(cookieUpdate))
    {
      return;
    }
    Id userId = IntegrationUtils.getCurrentUserId();
    try
    {
      // Passing true here, unlike the false used in getUserHasAccess, lists the integrations whose
      // saved cookies are refreshed from this request.
      List<Id> integrationIdList = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, true);
      for (Id integrationId : integrationIdList)
      {
        AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);
        Set<Cookie> currentProvidersCookies = authProvider.getCookies(userId, UrlUtil.calculateFullUrl(request, ""));
        // Providers that return null have no saved cookies, so setCookies is never called for them
        // and nothing is stored.
        if (currentProvidersCookies != null)
        {
          authProvider.setCookies(userId, getUpdatedCookies(currentProvidersCookies, request));
        }
      }
    }
    catch (KeyNotFoundException exc)
    {
      LogServiceFactory.getInstance().logError("", exc);
    }
    catch (PersistenceException exc)
    {
      LogServiceFactory.getInstance().logError("", exc);
    }
  }

  /**
   * Creates updated cookies from the current user's authentication data and the current request.
   *
   * @param currentCookies The currently saved cookies. Copied, not modified.
   * @param request The current request
   * @return An updated set of cookies
   */
  private static Set<Cookie> getUpdatedCookies(final Set<Cookie> currentCookies, HttpServletRequest request)
  {
    Set<Cookie> updatedCookies = new HashSet<Cookie>();

    for (Cookie currCookie : currentCookies)
    {
      // Each saved cookie is cloned so the caller's set is never modified; the values copied in
      // below change only the clones.
      updatedCookies.add((Cookie) currCookie.clone());
    }

    // getCookies returns null when the request carries no cookies; the clones are then returned
    // with their saved values unchanged.
    Cookie[] requestCookies = request.getCookies();
    if (requestCookies == null)
    {
      return updatedCookies;
    }

    for (Cookie updatedCookie : updatedCookies)
    {
      for (Cookie requestCookie : requestCookies)
      {
        // A request cookie replaces a saved value only when both name and domain match. Browsers
        // send only name and value, so a request cookie's domain is usually null and matches only
        // saved cookies whose domain is also null.
        if (StringUtil.isEqual(requestCookie.getName(), updatedCookie.getName()) && StringUtil.isEqual(requestCookie.getDomain(), updatedCookie.getDomain()))
        {
          // No break: when several request cookies share a name and domain, the last one in the
          // request array wins.
          updatedCookie.setValue(requestCookie.getValue());
        }
      }
    }
    return updatedCookies;
  }

  /**
   * Init the launch handler for the type Course
   *
   * @param id Course Id
   */
  private void initForCourseType(Id id, String defaultUrl)
  {
    // Link to course entry
    LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    // Don't allow entrance into a converted course integration this way
    if (courseInt == null || courseInt.isConverted())
    {
      // BUILD LINK TO BB COURSE
      // No int or Converted integration, so assume BB course
      _launchUrl = "/webapps/blackboard/execute/courseMain?course_id=" + id.toExternalString();

      // Honor task & src parameters
      if (defaultUrl != null) {
        // src is encoded because it is put inside this URL's query string as a parameter value.
        _launchUrl = _launchUrl + "&task=true&src=" + UrlUtil.encodeUrl(defaultUrl);
      }
    }
    else if (courseInt.isInConversion())
    {
      // In conversion
      // Send them to user manager while conversion is in progress.
      set_inConversion(true);
      _launchUrl = "/webapps/blackboard/execute/userManager";
    }
    else
    {
      // BUILD LINK TO INTEGRATED COURSE
      try
      {
        // The integration id is set before the lookups, so it stays set even when a later step
        // throws. In that case _launchUrl stays null and the error is only logged.
        _integrationId = courseInt.getLmsIntegrationId();
        LmsIntegration lmsInt = mgr.getIntegrationById(_integrationId);
        StringBuilder url = new StringBuilder("/webapps/portal/frameset.jsp?tab_tab_group_id=");
        String tabTabGrpStr =
          TabManagerFactory.getInstance().getTabTabGroupIdStr(null, lmsInt.getTabId());
        url.append(tabTabGrpStr);
        // The return URL goes back to the integration's portal tab. It is made absolute so the
        // external system can send the user back here.
        _returnUrl = UrlUtil.calculateFullUrl(url.toString());
        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
        _launchUrl = provider.getCourseHome(courseInt, _returnUrl);
      }
      catch (KeyNotFoundException exc)
      {
        LogServiceFactory.getInstance().logError("", exc);
      }
      catch (PersistenceException exc)
      {
        LogServiceFactory.getInstance().logError("", exc);
      }
    }

  }

  /**
   * Init the launch for UserAdminModify
   *
   * @param id User Id
   */
  private void initForUserAdminModifyType(Id id, String defaultUrl)
  {
    try
    {
      // Users not owned by an integration are edited locally. The context value depends on whether
      // a course is in context, and in that case course_id is also added.
      if (!isUserOwnedByIntegration(id))
      {
        if (ContextManagerFactory.getInstance().getContext().hasCourseContext())
        {
          _launchUrl = "/webapps/blackboard/execute/editUser?context=course_modify&user_id=" + id.toExternalString();
          _launchUrl = appendCourseIdQueryStringIfCourseInContext(_launchUrl);
        }
        else
        {
          _launchUrl = "/webapps/blackboard/execute/editUser?context=system_modify&user_id=" + id.toExternalString();
        }
      }
      else
      {
        // defaultUrl must not be null on this path; a null value throws here and ends up as a null
        // launch URL through the catch below.
        if (!defaultUrl.equals(""))
        {
          // The caller's return URL is used as given; only the fallback gets course_id added.
          _returnUrl = UrlUtil.calculateFullUrl(defaultUrl, false);
        }
        else
        {
          _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");
          _returnUrl = appendCourseIdQueryStringIfCourseInContext(_returnUrl);
        }

        UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
        // The highest priority integration is chosen, so a user with several integrations is
        // always sent to that one.
        _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(id);
        UserLmsIntegration userInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, id);

        if (null == userInt)
        {
          throw new IntegrationException("Could not find user");
        }

        SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(_integrationId);

        if (!supportProvider.isFeatureSupported(SupportProvider.Feature.AdminEditUser))
        {
          throw new IntegrationException("Integration " + _integrationId.toExternalString() + " does not support editing users");
        }
        else
        {
            NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
            StringBuilder buffer = new StringBuilder();
            buffer.append(provider.getAdminUserEdit(userInt, _returnUrl));
            _launchUrl = buffer.toString();
        }
      }
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logError("", exc);
      _launchUrl = null;
    }
  }

  /**
   * Adds course_id only when a course is in context; otherwise the URL is returned unchanged.
   */
  private String appendCourseIdQueryStringIfCourseInContext(String originalUrl)
  {
    if (ContextManagerFactory.getInstance().getContext().hasCourseContext())
    {
      Id currentCourseInContext = ContextManagerFactory.getInstance().getContext().getCourseId();
      return UrlUtil.addParameterToUrl(originalUrl, "course_id", currentCourseInContext.toExternalString(), false);
    }
    return originalUrl;
  }

  /**
   * Init the launch for UserAdminAdd
   */
  private void initForUserAdminAddType()
  {
    // A null integration id opens the local add-user page; any id, even one that is not valid,
    // goes to the integration's provider.
    if (_integrationId == null)
    {
      _launchUrl = "/webapps/blackboard/execute/editUser?context=system_add";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      _launchUrl = provider.getAdminUserAdd(_returnUrl);
    }
  }

  /**
   * Init the Launch for UserAdminPasswordChange
   *
   * @param userId User Id
   */
  private void initForAdminPasswordChangeType(Id userId, String defaultUrl)
  {
    try
    {
      if (!isUserOwnedByIntegration(userId))
      {
        _launchUrl = "/webapps/blackboard/execute/changePassword?user_id=" + userId.toExternalString();
        _launchUrl = appendCourseIdQueryStringIfCourseInContext(_launchUrl);
      }
      else
      {
        // As in the modify flow, a null defaultUrl throws here and is caught as a null launch URL.
        if (!defaultUrl.equals(""))
        {
          _returnUrl = UrlUtil.calculateFullUrl(defaultUrl, false);
        }
        else
        {
          _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/userManager");
          _returnUrl = appendCourseIdQueryStringIfCourseInContext(_returnUrl);
        }

        initForLmsPasswordChange(userId);
      }
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logError("", exc);
      _launchUrl = null;
    }
  }

  /**
   * Init the launch for a LmsPasswordChange
   *
   * @param userId User Id
   * @throws IntegrationException An integration error happened
   */
  private void initForLmsPasswordChange(Id userId) throws PersistenceException
  {
    UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
    _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(userId);
    SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(_integrationId);

    // The feature check comes before the user lookup, so an integration that cannot change
    // passwords fails even for users it owns.
    if (!supportProvider.isFeatureSupported(SupportProvider.Feature.ChangeUserPassword))
    {
      throw new IntegrationException("Integration " + _integrationId.toExternalString() + " does not support changing passwords");
    }

    UserLmsIntegration userLmsInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, userId);
    if (null == userLmsInt)
    {
      throw new IntegrationException("Could not find user");
    }

    NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
    _launchUrl = provider.getUserChangePassword(userLmsInt, _returnUrl);
  }

  /**
   * Init the launch for the type PersonalInfo
   *
   * @param userId User Id
   */
  private void initForPersonalInfoType(Id userId)
  {
    if (!isUserOwnedByIntegration(userId))
    {
      _launchUrl = "/webapps/blackboard/execute/editUser?context=self_modify";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/personalInfo");

      try
      {
        UserIntegrationManagerEx userIntMgr = UserIntegrationManagerExFactory.getInstance();
        _integrationId = userIntMgr.getUsersHighestPriorityLmsIntegrationId(userId);
        UserLmsIntegration userLmsInt = userIntMgr.getUserLmsIntegrationByUserId(_integrationId, userId);
        if (null == userLmsInt)
        {
          throw new IntegrationException("Could not find user");
        }
        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
        _launchUrl = provider.getUserEditPersonalInformation(userLmsInt, _returnUrl);
      }
      catch (Exception exc)
      {
        LogServiceFactory.getInstance().logError("", exc);
        _launchUrl = null;
      }
    }
  }

  /**
   * Init the launch for the PersonalInfoPasswordChange
   *
   * @param userId User Id
   */
  private void initForPersonalInfoPasswordChangeType(Id userId)
  {
    if (!isUserOwnedByIntegration(userId))
    {
      _launchUrl = "/webapps/blackboard/execute/userChangePassword?navItem=my_inst_personal_change_password";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/personalInfo");

      try
      {
        initForLmsPasswordChange(userId);
      }
      catch (Exception exc)
      {
        LogServiceFactory.getInstance().logError("", exc);
        _launchUrl = null;
      }
    }
  }

  /**
   * Init the launch for UserAdminCourseEnrollment
   *
   * @param id Course Id
   */
  private void initForUserAdminCourseEnrollmentType(Id id)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    // Show BB enrollment?
    if (courseInt == null || courseInt.isConverted())
    {
      // BUILD LINK TO BB ENROLLMENT
      _launchUrl = "/webapps/blackboard/execute/courseEnrollment?sourceType=COURSES&course_id=" + id.toExternalString();
    }
    else
    {
      // BUILD LINK TO INTEGRATION ENROLLMENT
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");
      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      _launchUrl = provider.getAdminCourseEnrollment(courseInt, _returnUrl);
    }
  }

  /**
   * Init the launch for CourseAdminEnrollment
   *
   * @param courseId Course Id
   */
  private void initForCourseAdminEnrollmentType(Id courseId)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(courseId);

    // Start from null so that the fallback below also covers integrations that do not support
    // editing enrollments.
    _launchUrl = null;

    // Unlike UserAdminCourseEnrollment, this path checks the feature first and falls back to the
    // local enrollment page instead of always using the integration.
    if (courseInt != null && !courseInt.isConverted())
    {
      // BUILD LINK TO INTEGRATION ENROLLMENT
      SupportProvider supportProvider = LmsProviderFactory.getSupportProvider(courseInt.getLmsIntegrationId());
      if (supportProvider.isFeatureSupported(SupportProvider.Feature.AdminEditCourseEnrollments))
      {
        _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");
        _integrationId = courseInt.getLmsIntegrationId();
        NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
        _launchUrl = provider.getAdminCourseEnrollment(courseInt, _returnUrl);
      }
    }

    if (null == _launchUrl)
    {
      // BUILD LINK TO BB ENROLLMENT
      _launchUrl = "/webapps/blackboard/execute/courseEnrollment?sourceType=COURSES&course_id=" + courseId.toExternalString();
    }
  }

  /**
   * Init the launch for CourseAdminAdd
   */
  private void initForCourseAdminAddType()
  {
    if (_integrationId == null)
    {
      _launchUrl = "/webapps/blackboard/execute/editCourseManager?context=ADD&sourceType=COURSES";
    }
    else
    {
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      _launchUrl = provider.getAdminCourseAdd(_returnUrl);
    }
  }

  /**
   * Init the launch for CourseAdminProperties
   *
   * @param id Course Id
   */
  private void initForCourseAdminPropertiesType(Id id)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    // Are we converted or BB course
    if (courseInt == null || courseInt.isConverted())
    {
      // BUILD LINK TO BB MANAGER
      _launchUrl = "/webapps/blackboard/execute/editCourseManager?sourceType=COURSES&context=MODIFY&course_id=" + id.toExternalString();
    }
    else
    {
      // BUILD LINK TO INT COURSE MANAGER
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/blackboard/execute/courseManager?sourceType=COURSES");
      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      String launchUrl = provider.getAdminCourseEdit(courseInt, _returnUrl);
      _launchUrl = launchUrl;
    }
  }

  /**
   * Init the launch for StudentCoursesView
   *
   * @param id Course Id
   */
  private void initForStudentCoursesViewType(Id id)
  {
    CourseLmsIntegration courseInt = CourseIntegrationManagerFactory.getInstance().getCourseIntegration(id);

    // Are we converted or BB?
    if (courseInt == null || courseInt.isConverted())
    {
      // BUILD LINK TO BB GRADEBOOK
      _launchUrl = GradebookUrlUtil.getMyGradesUrl(id, "portal");
    }
    else
    {
      // BUILD LINK TO INTEGRATION GRADEBOOK
      _returnUrl = UrlUtil.calculateFullUrl("/webapps/gradebook/do/student/viewCourses");
      _integrationId = courseInt.getLmsIntegrationId();
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      _launchUrl = provider.getUserViewCourseGrades(courseInt, _returnUrl);
    }
  }

  /**
   * Init the launch for the Portfolio Type
   *
   * @param portLcId Portfolio Lc Id
   */
  private void initForPortfolioType(String portLcId)
  {
    LmsIntegrationManager mgr = LmsIntegrationManagerFactory.getInstance();

    try
    {
      LmsIntegration lmsInt = mgr.getIntegrationById(_integrationId);
      UserLmsIntegration userLmsInt =
          UserIntegrationManagerFactory.getInstance().getUserLmsIntegrationByUserId(_integrationId,
                                                                                    IntegrationUtils.getCurrentUserId());
      // Without a user record for the current user, the catch below logs the error and leaves the
      // launch URL null.
      if (null == userLmsInt)
      {
        throw new IntegrationException("Could not find user");
      }
      StringBuilder url = new StringBuilder("/webapps/portal/frameset.jsp?tab_tab_group_id=");
      String tabTabGrpStr =
          TabManagerFactory.getInstance().getTabTabGroupIdStr(null, lmsInt.getTabId());
      url.append(tabTabGrpStr);
      // This return URL is stored for getReturnUrl but not passed to the provider; the portfolio
      // link takes only portLcId.
      _returnUrl = UrlUtil.calculateFullUrl(url.toString());
      NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
      _launchUrl = provider.getUserPortfolio(userLmsInt, portLcId);
    }
    catch (Exception exc)
    {
      LogServiceFactory.getInstance().logError("", exc);
    }
  }

  /**
   * Rewrite the launch link for a preexisting link
   *
   * @param preexistingUrl Preexisting link
   * @return Rewritten link
   */
  private String initForPrexistingUrl(String preexistingUrl)
  {
    NavigationProvider provider = LmsProviderFactory.getNavigationProvider(_integrationId);
    String actualUrl = provider.rewriteUrl(preexistingUrl);
    // An empty rewrite is only logged as a warning; the empty or null value is still returned and
    // becomes the launch URL.
    if (StringUtil.isEmpty(actualUrl))
    {
      String warning = "Unable to redirect. Original URL=%s, rewritten URL=%s";
      LogServiceFactory.getInstance().logWarning(String.format(warning, preexistingUrl, actualUrl));
    }
    return actualUrl;
  }

  /**
   * @return the _inConversion
   */
  public boolean is_inConversion()
  {
    return _inConversion;
  }

  /**
   * @param conversion the _inConversion to set
   */
  public void set_inConversion(boolean conversion)
  {
    _inConversion = conversion;
  }
}
