package blackboard.platform.security.authentication;

import blackboard.base.InitializationException;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextManagerServerImpl;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.monitor.session.SessionMonitorServiceFactory;
import blackboard.platform.monitor.session.impl.SessionMonitorImpl;
import blackboard.platform.security.SecurityDbUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.tracking.TrackingEventManager;
import blackboard.platform.tracking.TrackingEventManagerFactory;
import blackboard.platform.tracking.data.TrackingEvent;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Authentication Manager. Used to authenticate the user to the system.
 */
public class HttpAuthManager {

  /**
   * Name of the challenge token.
   */
  public static final String CHALLENGE_TOKEN = "bb.challenge.token";

  HttpServletRequest _req = null;

  HttpServletResponse _res = null;

  String _message;

  User _user;

  static final String DEFAULT_AUTH_TYPE = (new BaseAuthenticationModule()).getAuthType();

  static final String CONFIG_NAME = "authentication";

  static final String CONFIG_DIR = "config/";

  static final String IMPL_CLASS_KEY = "impl";

  static final String USE_CHALLENGE_KEY = "use_challenge";

  /**
   * Authentication Module.
   */
  private static HttpAuthModule _module = null;

  /**
   * Integration-Specific Authentication Module, for use in conjunction with any _module (can be null)
   */
  private static HttpAuthModule _integrationModule = null;

  private BbResourceBundle _bundle = null;

  static private LogService _logger = null;

  /**
   * Public constructor for HttpAuthManager().
   */
  public HttpAuthManager(HttpServletRequest req, HttpServletResponse res) {
    _bundle = BundleManagerFactory.getInstance().getBundle("security");

    // Every instance needs a module; init must have run and loaded one, or construction fails with
    // the localized "no impl" message.
    if (_module == null) {
      throw new RuntimeException(_bundle.getString("auth.mgr.no.impl"));
    }

    _req = req;
    _res = res;
  }

  /**
   * Validate the session token and user's credentials.
   *
   * @return High level boolean true if authentication was successful where
   *         <code>true</code> represents sucessful and <code>false</code>
   *         represents unsucessful authentication.
   */
  public boolean validateSession() {
    boolean sessionValidated = false;

    // create tracking event object
    TrackingEventManager trackingMgr = null;

    User currentUser = HttpAuthUtil.getCurrentUser();
    // An already-established, non-guest principal short-circuits everything: no module is
    // consulted, no tracking event is posted and _message stays unset.
    sessionValidated = (currentUser != null) && StringUtil.notEmpty(currentUser.getUserName()) && !"guest".equals(currentUser.getUserName());

    if (sessionValidated) {
      return true;
    }

    String userId = null;
    String userIdParam = getUserIdParam();

    boolean guestLogin = false;

    boolean guestAllowed = SecurityDbUtil.getGuestAllowed();

    boolean portalLogin = false;
    boolean portalDirectEntry = SecurityDbUtil.getPortalDirectEntry();

    // Portal external direct entry login
    String action = _req.getParameter("action");
    boolean contextUserAvailable = (currentUser != null);

    UserDbLoader userLoader = null;

    try {
      trackingMgr = TrackingEventManagerFactory.getInstance();

    } catch (Exception e) {
      _logger.logError("Could not retrieve TrackingEventManager. Login events will not be tracked.");
    }

    // A guest login is recognised either by the action parameter (case-insensitive) or by a
    // literal user_id of "guest" (case-sensitive).
    guestLogin = "guest_login".equalsIgnoreCase(action) || "guest".equals(userIdParam);
    portalLogin = "portal_direct_entry".equalsIgnoreCase(action);
    // Reject guest logins and portal direct entry when they are disabled
    if (guestLogin && !guestAllowed) {
      _message = _bundle.getString("auth.mgr.guest.disabled");
      sessionValidated = false;
    } else if (portalLogin && !portalDirectEntry) {
      // Portal direct entry reuses the guest-disabled message key.
      _message = _bundle.getString("auth.mgr.guest.disabled");
      sessionValidated = false;
    } else {
      // Do the actual authentication
      try {
        //If the current principal in the context is null or guest and they are trying to access as a guest
        boolean currentUserIsGuestOrNull = ((null == currentUser) || ("guest".equals(currentUser.getUserName())));
        boolean validGuestLogin = (guestLogin && guestAllowed);
        boolean validPortalDirectLogin = (portalLogin && portalDirectEntry);

        // external direct entry with no action parameter
        boolean noActionPortalDirectLogin = (portalDirectEntry && StringUtil.isEmpty(action));

        // A guest login only bypasses the modules when no real user is in context; otherwise the
        // request is authenticated normally.
        boolean setUserIdToGuest = currentUserIsGuestOrNull && validGuestLogin;
        if (setUserIdToGuest) {
          userId = "guest";
        } else {

          try {
            // Integration requests go to _integrationModule, which stays null if init could not
            // register it; the RuntimeException handler below logs and rethrows such failures.
            if (IntegrationAuthenticationLogic.getInstance().invokeIntegrationLogic(userIdParam)) {
              String authType = _module.getAuthType();
              HttpAuthConfig httpAuthConfig = HttpAuthConfig.getInstance(authType);
              boolean challengeEnabled = httpAuthConfig.getUseChallenge();

              // Challenge checking is only logged here, not turned off, so integration logins keep
              // failing until the configuration is changed.
              if (challengeEnabled) {
                _logger.logError("Challenge authentication (auth.type." + authType + ".use_challenge) is enabled - Integrated Learning Environment authentications will never succeed.  Please change to false.");
              }

              userId = _integrationModule.doAuthenticate(_req, _res);
            } else {
              userId = _module.doAuthenticate(_req, _res);

            }

          } catch (BbCredentialsNotFoundException e) {
            // Re-throw the error if this is not a guest login
            if (StringUtil.isEmpty(userId) && currentUserIsGuestOrNull && (validPortalDirectLogin || noActionPortalDirectLogin)) {
              userId = "guest";
            } else {
              throw e;
            }
          }
        }

        //if their id is still null and they are logged in as guest (already with a session) and 
        //they are attempting a portal direct entry then set their id back to guest so that they do not get logged out 
        if (StringUtil.isEmpty(userId) && currentUserIsGuestOrNull && (validPortalDirectLogin || noActionPortalDirectLogin)) {
          userId = "guest";
        }

        boolean invalidUserId = StringUtil.isEmpty(userId);
        sessionValidated = !invalidUserId;

        // Need to initialize the user context before posting a Tracking Event
        if (!invalidUserId) {
          try {
            userLoader = UserDbLoader.Default.getInstance();
            _user = userLoader.loadByUserName(userId);

            // re-throw exceptions for internal users so the proper error message will be displayed
            if (isInternalUser(_user)) {
              if (_user.getIsAvailable()) {
                throw new BbSecurityException(_bundle.getString("auth.impl.no.snapshot"));
              } else {
                throw new BbSecurityException(_bundle.getString("auth.impl.invalid.credentials"));
              }
            } else if (!_user.getIsAvailable()) {
              throw new BbSecurityException(_bundle.getString("auth.impl.access.disabled"));
            }
          } catch (BbSecurityException be) {
            _message = be.getMessage();
            _logger.logDebug(_message, be);
            return false;
          } catch (Exception e) {
            _message = "Unable to retrieve user record from the database.";
            _logger.logDebug(_message, e);
            return false;
          }
        }

        // The guard against _user being null or having an unset Id keeps requestValidation from
        // binding a session to a user that does not exist.
        if (sessionValidated && _user != null && _user.getId().isSet()) {
          requestValidation(_user, _req);
        }

        // if the session tracking monitor is running start a session
        if (sessionValidated) {
          // The cast assumes the monitor service always returns SessionMonitorImpl; any other
          // implementation throws ClassCastException, which is rethrown below.
          SessionMonitorImpl monitor = (SessionMonitorImpl) SessionMonitorServiceFactory.getInstance().getMonitor();
          if (monitor.isMonitoring()) {
            BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(_req, _res);
            if (null != session) {
              monitor.handleSessionStarted(session);
            }
          }
        }
        return sessionValidated;
      } catch (RuntimeException rte) {
        _logger.logError("Encountered runtime exception; unable to proceed with authentication.", rte);
        throw rte;
      } catch (Exception e) {
        // _message is usually still null at this point, so it is logged as an empty string, with
        // the exception attached.
        _logger.logInfo(null == _message ? "" : _message, e);
        sessionValidated = false;

        // differentiate between empty credentials and invalid credentials
        boolean emptyCredentials = false;

        // NOTE: it may be better to have a different POST event for each call (auth failure, auth failure invalid credentials, auth failure no credentials)
        if (e instanceof BbAuthenticationFailedException) {
          String message = e.getMessage();
          // This literal is the message of the loader's not-found exception; matching it maps the
          // error to an "invalid username" text instead of exposing it.
          if ("Specified object not found.".equals(message)) {
            _message = _bundle.getString("auth.impl.invalid.username");
          } else {
            if (StringUtil.notEmpty(message)) {
              _message = message;
            } else {
              _message = _bundle.getString("auth.impl.invalid.credentials");
            }
          }
        } else if (e instanceof BbCredentialsNotFoundException) {
          // Empty credentials are an ordinary first visit to the login page, so they are not
          // recorded as a failed login.
          emptyCredentials = true;
          _message = _bundle.getString("auth.impl.no.credentials");
        } else if (e instanceof BbSecurityException) {
          _message = _bundle.getString("security.exception") + ": " + e.getMessage();
        }

        // post a Tracking Event only if there was an actual authentication failure
        if ((trackingMgr != null) && !emptyCredentials) {
          TrackingEvent failedLogin = new TrackingEvent();
          failedLogin.setType(TrackingEvent.Type.LOGIN_ATTEMPT);

          String eventData = "Login failed";

          if ((userId != null) && (userId.length() > 0)) {
            eventData += " for userid " + userId;
          }

          if (_message != null) {
            eventData += " : " + _message;
          }

          failedLogin.setData(eventData);
          failedLogin.setSessionId(RDBMSAuthUtil.getSessionId(_req));
          failedLogin.setStatus(TrackingEvent.Status.FAILURE);

          trackingMgr.postTrackingEvent(failedLogin);
        } else if (!emptyCredentials) {
          _logger.logDebug("Unable to post tracking event for failed login for user " + userId);
        }
        return sessionValidated;
      }
    }

    // Only the guest-disabled and portal-disabled rejections reach this point. An existing context
    // user (for example a guest) keeps the session valid.
    if (!sessionValidated) {
      sessionValidated = contextUserAvailable;
    }

    // If login was rejected and the person is guest destroy the session.
    if ((null != _message) && _message.length() > 0 && contextUserAvailable) {
      if ("guest".equals(currentUser.getUserName())) {
        sessionValidated = false;
        invalidateSession();
      }
    }

    return sessionValidated;
  }

  /**
   * Associate the session with the user. Update the context and last logged in date, etc.
   *
   * @param user The user to authenticate.
   * @param request The HttpServletRequest object.
   * @throws Exception A general exception has occurred.
   */
  protected static void requestValidation(User user, HttpServletRequest request) throws Exception {
    String userId = user.getUserName();

    // associate the session--i.e., the User's ID--with the user
    associateSessionWithUser(userId, request);

    // This cast requires the server-side context manager; refreshContext must run after the
    // session is associated so the thread-local context reflects the new user.
    ContextManagerServerImpl ctxMgr = (ContextManagerServerImpl) ContextManagerFactory.getInstance();
    // Associate Thread Local with user context
    ctxMgr.refreshContext(request);

    // update the user's 'last logged in' time
    AuthDbUtil.updateLastLoginTime(userId);
    TrackingEventManager trackingMgr = TrackingEventManagerFactory.getInstance();

    // support Portal Direct Entry for tracking
    String action = request.getParameter("action");
    boolean portalLogin = "portal_direct_entry".equalsIgnoreCase(action);

    // Portal direct entry logins are deliberately not tracked as login attempts.
    if ((trackingMgr != null) && !portalLogin) {
      TrackingEvent successfulLogin = new TrackingEvent();
      successfulLogin.setType(TrackingEvent.Type.LOGIN_ATTEMPT);
      successfulLogin.setData("Login succeeded.");
      successfulLogin.setSessionId(RDBMSAuthUtil.getSessionId(request));
      successfulLogin.setUserId(user.getId());

      trackingMgr.postTrackingEvent(successfulLogin);
    } else {
      // This debug message is also logged for portal logins, not only when tracking is
      // unavailable.
      _logger.logDebug("Unable to post tracking event for successful login for user " + userId);
    }
  }

  /**
   * Associate the current session with the given user.
   *
   * @param userId The user name.
   * @param request The HttpServletRequest object.
   * @throws BbAuthenticationFailedException Indicates that authentication has failed for the specified user.
   * @throws BbSecurityException A security exception has occurred.
   */
  protected static void associateSessionWithUser(String userId, HttpServletRequest request) throws BbAuthenticationFailedException, BbSecurityException {
    SessionStub sessionStub = new SessionStub(request);
    sessionStub.associateSessionWithUser(userId);
  }

  /**
   * Request the HTTP Authentication header and also pass the respective request and response to the module for
   * processing.
   *
   * @param request The HttpServletRequest object.
   * @param response The HttpServletResponse object.
   * @throws BbSecurityException A security exception has occurred.
   */
  public void requestAuthenticate(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException {
    // integrated requests are handled by the integration module, all others by the configured module
    if (IntegrationAuthenticationLogic.getInstance().isIntegratedRequestAuthenticate(request)) {
      _integrationModule.requestAuthenticate(request, response);
    } else {
      _module.requestAuthenticate(request, response);
    }
  }

  /**
   * Creates the new location query parameter.
   *
   * @param newLoc new location attribute.
   * @return String The formated new location query parameter.
   */
  public static String createNewLocParam(String newLoc) {
    // The value is URL-encoded as UTF-8, so "/a b?x=1" becomes a single new_loc parameter value.
    return "new_loc=" + URLUTF8Encoder.encode(newLoc);
  }

  /**
   * Builds the current location page url from the servlet request object.
   *
   * @param request The HttpServletRequest object.
   * @return String The current page url.
   */
  public static String getCurrentLoc(HttpServletRequest request) {
    String requestUri = request.getRequestURI();
    String queryString = request.getQueryString();

    // build Current Loc from request URI and query string
    if ((requestUri != null) && (requestUri.length() > 0)) {
      if ((queryString != null) && (queryString.length() > 0)) {
        return requestUri + "?" + queryString;
      } else {
        return requestUri;
      }
    }

    return null;
  }

  /**
   * Invalidate the current session.
   */
  public void invalidateSession() {
    String trackingMsg = "Logout failed";
    TrackingEventManager trackingMgr = null;
    ContextManager ctxMgr = null;
    Context ctx = null;
    Id userId = null;

    // Retrieve Context information
    try {
      // Context failures abort the logout entirely; no tracking event is posted.
      ctxMgr = ContextManagerFactory.getInstance();
      ctx = ctxMgr.getContext();
      userId = ctx.getUserId();
    } catch (Exception e) {
      _logger.logDebug("Could not retrieve current context information.", e);
      throw new RuntimeException("Could not retrieve current context information.");
    }

    // to prevent the scenario where a user is *not* logged out because
    // the TrackingEventManager is unavailable, execute the logout indep
    // of manager availability
    try {
      _module.doLogout(_req, _res);
      if (IntegrationAuthenticationLogic.getInstance().isIntegrationDelegationEnabled()) {
        // The integration module is logged out only when delegation is enabled; _integrationModule
        // may be null if its registration failed.
        _integrationModule.doLogout(_req, _res);
      }
      // Verify logout succeeded by retrieving the new session
      BbSession sessionPostLogout = BbSessionManagerServiceFactory.getInstance().getSession(_req);
      ((ContextManagerServerImpl) ctxMgr).refreshContext(_req);
      User user = ctxMgr.getContext().getUser();
      // After logout, the context user and the session user must each be absent or guest; anything
      // else is treated as a failed invalidation.
      if ((user != null) && !"guest".equals(user.getUserName())) {
        throw new BbSecurityException(_bundle.getString("auth.impl.session.invalidation.failure"));
      }
      String sessionUserName = sessionPostLogout.getUserName();
      if (StringUtil.notEmpty(sessionUserName) && !"guest".equals(sessionUserName)) {
        throw new BbSecurityException(_bundle.getString("auth.impl.session.invalidation.failure"));
      }

      // if the session tracking monitor is running end the session
      SessionMonitorImpl monitor = (SessionMonitorImpl) SessionMonitorServiceFactory.getInstance().getMonitor();
      if (monitor.isMonitoring()) {
        monitor.handleSessionEnded(sessionPostLogout);
      }
      // Any exception above, including a failed verification, leaves the tracked message as
      // "Logout failed" and is only logged at debug level.
      trackingMsg = "Logout succeeded"; // track this only if no exception thrown above
    } catch (Exception e) {
      _logger.logDebug("Failed to log user out of current session.", e);
    }

    try {
      trackingMgr = TrackingEventManagerFactory.getInstance();
    } catch (Exception e) {
      _logger.logDebug("Could not retrieve event-tracking service.");
    }
    // now post the TrackingEvent for LOGOUT
    if (trackingMgr != null) {
      TrackingEvent logout = new TrackingEvent();
      logout.setType(TrackingEvent.Type.LOGOUT);
      logout.setData(trackingMsg);
      if (userId != null) {
        logout.setUserId(userId);
      }

      trackingMgr.postTrackingEvent(logout);
    } else {
      _logger.logDebug("Unable to post LOGOUT tracking event; event-tracking service is not available.");
    }

  }

  /**
   * This method sends the client according to the page they requested the login page with.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public void loginRedirect() throws IOException {
    HttpAuthUtil.sendLoginRedirect(_req, _res);
  }

  /**
   * Redirect the client to the logout page.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public void logoutRedirect() throws IOException {
    HttpAuthUtil.sendLogoutRedirect(_req, _res);
  }

  /**
   * Redirect the client for account reconciliation; delegates to the login redirect.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public void reconcileAcctRedirect() throws IOException {
    loginRedirect();
  }

  /**
   * This method returns the location of the portal to send the user to in the event that the new_loc parameter was
   * neither in the original request or supplied in the login page.
   *
   * @return String The location of the portal.
   */
  public static String getGenericNewLoc() {
    return "/webapps/portal/frameset.jsp";
  }

  /**
   * Redirect to the login page.
   *
   * @param req The HttpServletRequest object.
   * @param res The HttpServletResponse object.
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static void sendLoginRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException {
    sendRedirect(req, res, req.getParameter("new_loc"));
  }

  /**
   * Redirects to the login page so the user may retry.
   *
   * @param req Provides client request information to a servlet
   * @param res Provides servlet response information to a servlet
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static void sendAccessDeniedRedirect(HttpServletRequest req, HttpServletResponse res) throws IOException {
    sendLoginRedirect(req, res);
  }

  /**
   * This builds the redirect url and redirects to the broker page so that it may pass on requests to different
   * landing pages.
   *
   * @param request The HttpServletRequest object.
   * @param response The HttpServletResponse object.
   * @param returnLoc Point to return to after login.
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static void sendBrokerRedirect(HttpServletRequest request, HttpServletResponse response, String returnLoc) throws IOException {
    // getLoginUri falls back to the default login path when the configured value is null or empty.
    String loginURL = getLoginUri() + '?';

    // Without an explicit return location, the user is sent back to the page currently requested.
    if ((returnLoc == null) || (returnLoc.length() == 0)) {
      loginURL += createNewLocParam(getCurrentLoc(request));
    } else {
      loginURL += createNewLocParam(returnLoc);
    }

    sendRedirect(request, response, loginURL);
  }

  /**
   * Redirect the client to the page that they requested from the server.
   *
   * @param request Provides client request information to a servlet
   * @param response Provides servlet response information to a servlet
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static void sendRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException {
    sendRedirect(request, response, null);
  }

  /**
   * This method redirects from the specified point back to the portal.
   *
   * @param request Provides client request information to a servlet
   * @param response Provides servlet response information to a servlet
   * @param returnLoc the return location URL.
   * @throws IOException Signals that an I/O exception has occurred.
   */
  public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String returnLoc) throws IOException {
    HttpAuthUtil.sendRedirect(request, response, returnLoc);
  }

  /**
   * Retreives the value for the current Authentication type.
   *
   * @return String The Authentication type.
   */
  public static String getAuthType() {
    return _module != null ? _module.getAuthType() : null;
  }

  /**
   * Returns true if we're using the default authentication.
   *
   * @return boolean A <code>boolean</code> value.
   * @see #DEFAULT_AUTH_TYPE
   */
  public static boolean isDefault() {
    // This builds a fresh module instance on each call just to read its auth type; an unloaded
    // module gives false rather than a NullPointerException.
    return (_module != null) && (getAuthType().equals((new BaseAuthenticationModule()).getAuthType()));
  }

  /**
   * Returns true if we're using Integration authentication.
   *
   * @return boolean A <code>boolean</code> value.
   */
  public static boolean isIntegrated() {
    return (_module != null) && (getAuthType().equals((new IntegrationAuthenticationModule()).getAuthType()));
  }

  /**
   * Returns true if we're using the LDAP authentication.
   *
   * @return boolean A <code>boolean</code> value.
   */
  public static boolean isLdap() {
    return _module != null && (getAuthType().equals((new LDAPAuthModule()).getAuthType()));
  }

  /**
   * Returns true if we're using the Datatel authentication.
   *
   * @return boolean A <code>boolean</code> value.
   */
  public static boolean isDatatel() {
    return _module != null && (getAuthType().equals((new DatatelAuthModule()).getAuthType()));
  }

  /**
   * Returns true if we're using the Web Server authentication.
   *
   * @return boolean A <code>boolean</code> value.
   */
  public static boolean isWebServer() {
    return _module != null && (getAuthType().equals((new ExternalAuthModule()).getAuthType()));
  }

  /**
   * Returns the error message, if the authentication was unsucessful
   *
   * @return String The error message.
   */
  public String getErrorMessage() {
    return _message;
  }

  /**
   * Checks for external authentication.
   *
   * @return <code>true</code> if external authentication type
   */
  public static boolean isExternalAuth() {
    return _module != null && (getAuthType().equals((new ExternalAuthModule()).getAuthType()));
  }

  /**
   * Returns the flag indicating whether or not to let the user reconcile account.
   * Only applies to Web Server authentication.
   *
   * @return boolean A <code>boolean</code> value.
   */
  public static boolean getReconcileExternalAccount() {
    // The cast is guarded by isExternalAuth, so _module is known to be an ExternalAuthModule here.
    return isExternalAuth() && ((ExternalAuthModule) _module).isReconcileAccount();
  }

  /**
   * Returns the defined Remote User ID.
   * Only applies to Web Server authentication.
   *
   * @return remoteUserId A <code>String</code> value.
   */
  public static String getRemoteUser(HttpServletRequest request) {
    return isExternalAuth() ? ((ExternalAuthModule) _module).getRemoteUser(request) : null;
  }

  /**
   *
   * @return The URL path to the login page
   */
  public static String getDefaultLoginUri() {
    return "login.jsp";
  }

  /**
   *
   * @return The URL path to the login page
   */
  static String getLoginUri() {
    // Like getLogoutUri, this falls back to the default login path when there is no context or
    // the registry value is null or empty; a key missing from the registry throws, as there.
    String loginUri = null;
    ContextManager ctxMgr = null;

    try {
      ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();

      if (ctx != null) {
        SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
        RegistryEntry registryEntry = sysRegLoader.loadByKey("url_to_login");

        if (registryEntry != null) {
          loginUri = registryEntry.getValue();
        }
      }
    } catch (Exception exc) {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle("security").getString("security.context.mgr.unavailable"));
    }

    if ((loginUri == null) || (loginUri.length() == 0)) {
      return getDefaultLoginUri();
    } else {
      return loginUri;
    }
  }

  /**
   *
   * @return The URL path to the logout page
   */
  static String getDefaultLogoutUri() {
    return "/webapps/login?action=logout";
  }

  /**
   *
   * @return The URL path to the logout page
   */
  static String getLogoutUri() {
    String logoutUri = null;
    ContextManager ctxMgr = null;

    try {
      ctxMgr = ContextManagerFactory.getInstance();
      Context ctx = ctxMgr.getContext();

      if (ctx != null) {
        SystemRegistryEntryDbLoader sysRegLoader = SystemRegistryEntryDbLoader.Default.getInstance();
        RegistryEntry registryEntry = sysRegLoader.loadByKey("url_to_logout");

        if (registryEntry != null) {
          logoutUri = registryEntry.getValue();
        }
      }
    } catch (Exception exc) {
      throw new RuntimeException(BundleManagerFactory.getInstance().getBundle("security").getString("security.context.mgr.unavailable"));
    }

    // An empty or missing registry value falls back to the built-in logout path.
    if ((logoutUri == null) || (logoutUri.length() == 0)) {
      return getDefaultLogoutUri();
    } else {
      return logoutUri;
    }
  }

  /**
   * @return The URL path to the reconcile account page.
   */
  static String getReconcileAcctUri() {
    return getDefaultReconcileAcctUri();
  }

  /**
   *
   * @return The URL path to the default reconcile account page.
   */
  private static String getDefaultReconcileAcctUri() {
    return "/reconcile-account.jsp";
  }

  /**
   * This method gets called once at startup.
   * It reads the configured auth type and loads the matching auth module,
   * along with the integration module if it can be registered.
   *
   * @throws InitializationException if they specified an invalid auth type
   */
  public static void init(ConfigurationService cfg) throws InitializationException {
    // The logger is assigned before anything else can fail, because the other static methods log
    // through it.
    _logger = LogServiceFactory.getInstance();

    try {
      String authType = null;
      authType = cfg.getBbProperty("bbconfig.auth.type");
      // An unset bbconfig.auth.type falls back to the base module's auth type.
      if (StringUtil.isEmpty(authType)) {
        authType = DEFAULT_AUTH_TYPE;
      }

      _module = HttpAuthConfig.getModule(authType);

      // Integration module failure is non-fatal; only a failure to load the main module aborts
      // startup.
      try {
        _integrationModule = HttpAuthConfig.getModule("integration");
      } catch (Exception exc) {
        // if the Integrated Learning Environment is configured improperly, simply
        // log a debug statement and continue with initialization
        _logger.logDebug("system cannot register integration module", exc);
      }
    } catch (Exception e) {
      throw new InitializationException(e.getLocalizedMessage(), e);
    }
  }

  /**
   * Generate a random token to be used to ensure a user is
   * authenticating in the same session in which they originally requested a login
   * form.
   *
   * @return Generated token or empty string if challenge is disabled.
   */
  public String generateChallenge() {
    // Returns "" when challenge is disabled or its configuration cannot be read, and null when
    // persisting the token fails. Callers must tell these two apart.
    boolean challengeEnabled = false;

    try {
      HttpAuthConfig httpAuthConfig = HttpAuthConfig.getInstance(_module.getAuthType());
      challengeEnabled = httpAuthConfig.getUseChallenge();
    } catch (Exception e) {
      // If this fails, challenge authentication is effectively disabled.
      challengeEnabled = false;
    }

    if (!challengeEnabled) {
      return "";
    }

    // A session id of -1 is what gets persisted if no session id can be read.
    int sessionId = -1;

    String token = RDBMSAuthUtil.generateChallenge();

    try {
      SessionStub sessionStub = new SessionStub(_req);

      if (sessionStub != null) {
        sessionId = sessionStub.getSessionId();
      }

      // Creates the challenge record to track.
      RDBMSAuthUtil.persistChallengeToken(token, sessionId);
    } catch (BbSecurityException bse) {
      LogServiceFactory.getInstance().logDebug("Error occurred while attempting to generate challenge", bse);

      return null;
    }

    return token;
  }

  /**
   * Returns true if the user is the internal integration account.
   */
  private static boolean isInternalUser(User user) {
    // The user counts as the internal account only when it is persisted (Id set) and its user name
    // is exactly "integration".
    return user != null && user.getId().isSet() && "integration".equals(user.getUserName());
  }

  private String getUserIdParam() {
    return _req.getParameter("user_id");
  }

  /**
   * Returns the authentication account User for this authentication manager.
   *
   * @return The authentication account user.
   */
  public User getAuthenticationAccount() {

    return _user;
  }

  /**
   * Helper method to be used to get the auth params so that we know what to pass in subsequent authentication module
   * calls.
   *
   * @param request The HttpServletRequest object.
   * @return the doAuthenticate params
   */
  protected Map<String, String> getDoAuthenticateParams(HttpServletRequest request) {
    // Returns null unless both user_id and encoded_pw are present and non-empty; a partial map is
    // never returned.
    Map<String, String> authParams = null;
    String currentKey = "user_id";
    String currentValue = request.getParameter(currentKey);

    if ((currentValue == null) || (currentValue.length() == 0)) {
      return null;
    }
    authParams = new Hashtable<String, String>();
    authParams.put(currentKey, currentValue);

    currentKey = "encoded_pw";
    currentValue = request.getParameter(currentKey);

    if ((currentValue == null) || (currentValue.length() == 0)) {
      return null;
    }
    authParams.put(currentKey, currentValue);

    return authParams;
  }
}
