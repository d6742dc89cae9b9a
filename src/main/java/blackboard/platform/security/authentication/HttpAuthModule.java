package blackboard.platform.security.authentication;

import blackboard.platform.config.ConfigurationService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface is implemented that all authentication mechanisms must implement.  It is used to authenticate and
 * invalidate the session as well as get and set module properties.
 * <BR>
 * The implementation also needs a no argument constructor.
 *
 */
public interface HttpAuthModule {

   /**
    * Initializes the auth module with the {@link ConfigurationService}
    * from which it can get any settings it needs.
    *
    * @param cfg The {@link ConfigurationService} object that provides auth module details.
    * @throws IllegalStateException if there was an error loading the configuration file
    */
   void init(ConfigurationService cfg) throws IllegalStateException;

   /**
    * This method is called to determine if we are authenticated or not without actually authenticating.
    * @param request The HttpServletRequest object.
    * @return boolean Value returned attests to authentication status of user.
    * @throws BbSecurityException A security exception has occurred.
    */
   @Deprecated
   boolean isAuthenticated(HttpServletRequest request) throws BbSecurityException;

   /**
    * This method is called to authenticate the user id ( username ) passed and credential ( password ) passed.
    *
    * @param req The HttpServletRequest object.
    * @param res The HttpServletResponse object.
    * @return String The username of the authenticated user.
    * @throws BbSecurityException A security exception has occurred.
    * @throws BbAuthenticationFailedException Authentication failure has occurred.
    * @throws BbCredentialsNotFoundException No credentials were found.
    */
   String doAuthenticate(HttpServletRequest req, HttpServletResponse res) throws BbSecurityException, BbAuthenticationFailedException,
        BbCredentialsNotFoundException;

   /**
    * This method is called to invalidate the session and perform any additional tasks that an authentication module
    * requires during logout.
    * @param request The HttpServletRequest object.
    * @param response The HttpServletResponse object.
    * @throws BbSecurityException A security exception has occurred.
    */
   void doLogout(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException;

   /**
    * This method is called to prompt the client for the proper authentication type and ask the proper module to
    * prompt for the authentication information.  A non-signing module should insert the proper headers into the
    * response object here.  If the module is a signing module then it should not-allow the challenging module to
    * insert any headers because the client may kill the session before the user gets to insert login information.
    *
    * @param request The HttpServletRequest object.
    * @param response The HttpServletResponse object.
    * @throws BbSecurityException A security exception has occurred.
    */
   void requestAuthenticate(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException;

   /**
    * Returns the authentication type that the implementation belongs to.
    *  @return String The authentication type.
    */
   String getAuthType();

   /**
    * Returns an array of property name keys.
    * These keys are used to store property values
    * for the corresponding module / properties.
    *
    * @return String[] The property key.
    */
   String[] getPropKeys();

   /**
    * Passes the authentication config object to each auth module.
    * That way our auth modules don't need a hook to the system nor do they need to get the config object themselves.
    * @param config The auth config object for each module.
    */
   void setConfig(HttpAuthConfig config);

   /**
    * A function for auth modules which may wish to behave differently upon the first time a login page is loaded.
    * During the first time a login page is loaded for an auth module, the webapp is configured / setup / initialized in
    * some way. Certain exceptions may need to be suppressed on the first config attempt. Other auth modules must throw 
    * an exception on the first load attempt. This is accomplished through a boolean return value.
    * 
    * @param request The HttpServletRequest object.
    * @return true to suppress an exception, false otherwise.
    */
   boolean suppressFirstLoadError(HttpServletRequest request);
}
