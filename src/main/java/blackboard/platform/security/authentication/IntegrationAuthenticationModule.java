package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.launch.InternalLaunchHelper;
import blackboard.platform.integration.launch.LaunchHandler;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.NavigationProvider;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.session.CookieUtil;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements integration-related logic for Authentication.
 *
 */
public class IntegrationAuthenticationModule extends BaseAuthenticationModule
{
  public static final String AUTH_TYPE = "integration";

  /**
   * Must match the values IntegrationAuthenticationLogic compares against.
   */
  private static final String PASSWORD_AUTHENTICATION = "pass_auth";

  private static final String STATE_PARM = "integration-state";

  private static final String URL_PARAM = "url";

 /**
  * Authenticates the user name and password against the user's
  * highest priority integration.
  *
  * @param request - servlet request
  * @param response - services response
  * @return returns the user ID that has been successfully authenticated
  * @throws BbAuthenticationFailedException
  * @throws BbCredentialsNotFoundException
  */
	@Override
	public String doAuthenticate( HttpServletRequest request, HttpServletResponse response )
		throws BbAuthenticationFailedException, BbCredentialsNotFoundException
	{
	  // Get the request parameters.
	  Map<String, String> authParams = getDoAuthenticateParams( request );

    // The first try decodes the password as ISO-8859-1. Only a null result, meaning the provider
    // rejected the password, triggers the retry. Exceptions for an unknown user, missing
    // parameters or a required password change propagate instead.
    String userName = authenticate(request, authParams, "ISO-8859-1");

    if(userName == null)
    {
      /*
       * Retry with the secondary parameters, decoding the password as UTF-16LE,
       * for clients that encode accented and special characters that way.
       */
      authParams = getSecondaryDoAuthenticateParams(request);
      userName = authenticate(request, authParams, "UTF-16LE");
      if(userName == null)
      {
        throw new InvalidCredentialsException(getBundle().getString( "auth.impl.invalid.credentials" ));
      }
    }
    return userName;
	}

    /**
     * Internal method that authenticates the user against the underlying service using the
     * provide user name and password
     *
     * @param request servlet request
     * @param authParams authentication params encapsulated as a map
     * @param charSet character set to be used for decoding the password 
     * @return authenticated user name
     * @throws BbAuthenticationFailedException
     * @throws InvalidCredentialsException
     * @throws BbCredentialsNotFoundException
     */
  private String authenticate(HttpServletRequest request, Map<String, String> authParams, String charSet)
      throws BbAuthenticationFailedException, InvalidCredentialsException,
             BbCredentialsNotFoundException
  {
    // A null map means no credentials were sent at all, which is reported differently from wrong
    // credentials.
    if (authParams == null)
    {
      throw new BbCredentialsNotFoundException();
    }

    try
    {
      String userName = authParams.get("user_id");
      String password = authParams.get("encoded_pw");

      UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();
      User user = userDbLoader.loadByUserName(userName);

      // User is not in Blackboard. Must be an external user
      if (null == user)
      {
        throw new InvalidCredentialsException(getBundle().getString("auth.impl.general.error"));
      }

      // Only the user's highest-priority integration is asked. Other integrations the user belongs
      // to are not consulted.
      Id integrationId = UserIntegrationManagerExFactory.getInstance()
          .getUsersHighestPriorityLmsIntegrationId(user.getId());
      AuthenticationProvider authProvider = LmsProviderFactory
          .getAuthenticationProvider(integrationId);
      boolean isAuthenticated = false;

      try
      {
        // A password that fails Base64 decoding reaches the provider as an empty string.
        isAuthenticated = authProvider.login(user.getId(), decodeBase64(password, charSet));
      }
      catch (PasswordChangeRequiredException ce)
      {
        // User must change this password. Add info to the request attribute
        // which will be picked up in request authenticate for redirect
        boolean isForcedChange = false;
        // PasswordChangeForcedException is a subtype of the caught exception, so it is told apart
        // here and gets the forced-change navigation URL.
        if (ce instanceof PasswordChangeForcedException)
          isForcedChange = true;

        // Add change password attributes
        try
        {
          // A failure here is only logged. Authentication still fails below, but without the
          // redirect URL that requestAuthenticate reads.
          addChangePasswordAttributes(request, integrationId, user, isForcedChange);
        }
        catch (Exception e)
        {
          _logger.logError("Error in addChangePasswordAttributes: ", e);
        }
        // Always thrown after a required change, so doAuthenticate never retries with UTF-16LE in
        // this case.
        throw new BbAuthenticationFailedException(ce.getMessage(), null);
      }

      if (!isAuthenticated)
      {
        return null;
      }
      return userName;
    }
    catch (PersistenceException pe)
    {
      _logger.logDebug("Error processing authentication request: ", pe);
      throw new BbAuthenticationFailedException(getBundle()
          .getString("auth.impl.general.error"), pe);
    }
  }

  /**
   * Adds the required attributes to the request for later processing in requestAuthenticate.
   *
   * @param request
   * @throws Exception
   */
  private void addChangePasswordAttributes(HttpServletRequest request, Id integrationId,
      User user, boolean isForcedChange) throws Exception
  {
    // Set first, so requestAuthenticate takes its redirect branch even if a later step here
    // throws.
    request.setAttribute(STATE_PARM, PASSWORD_AUTHENTICATION);
    AuthenticationProvider authProvider = LmsProviderFactory
        .getAuthenticationProvider(integrationId);
    NavigationProvider navProvider = LmsProviderFactory.getNavigationProvider(integrationId);
    Id userId = user.getId();

    // Put the user on the current context
    ((ContextImpl)ContextManagerFactory.getInstance().getContext()).setUser(user);

    String relativeUrl = "webapps/login?action=logout";
    // The navigation provider is given this login-logout URL as its target.
    String target = UrlUtil.calculateFullUrl(request.getServerName(), UrlUtil.isLoginSSL(), relativeUrl);
    UserLmsIntegration userLmsInt = UserIntegrationManagerFactory.getInstance()
        .getUserLmsIntegrationByUserId(integrationId, userId);
    if (null == userLmsInt)
      throw new IntegrationException("Could not find user");

    String navUrl;
    if (isForcedChange)
    {
      navUrl = navProvider.getUserForcedChangePassword(userLmsInt, target);
    }
    else
    {
      navUrl = navProvider.getUserChangeExpiredPassword(userLmsInt, target);
    }

    // Add the redirect URL
    String url = InternalLaunchHelper.getInstance().getUrl(LaunchHandler.Type.Url, integrationId,
        navUrl);
    request.setAttribute(URL_PARAM, url);

    // Clear our cached credentials so that we can't reuse them
    authProvider.flushCachedCredentials(userId);
  }

  /**
   * AuthenticationService wrapper logic in integration
   * checks to see if this is an integrated request.  If it is, the user is redirected to the
   * appropriate integration URL for changing their password; otherwise, we pass it along.
   *
   * @param request - servlet request
   * @param response - services response
   * @throws BbSecurityException
   */
	@Override
	public void requestAuthenticate( HttpServletRequest request, HttpServletResponse response )
		throws BbSecurityException
	{
    String errorMsg = (String) request.getAttribute(STATE_PARM);
    // Set by addChangePasswordAttributes during a failed authenticate call in this same request.
    if (StringUtil.isEqual(errorMsg, PASSWORD_AUTHENTICATION))
    {
      // Checks to see if this is an integrated request to authenticate requests to integrated users.
      try
      {
        // Add to the users's session
        associateUserWithSession(request, response);

        // Exceptions from session setup or the redirect are swallowed. super.requestAuthenticate
        // is not called on this branch.
        response.sendRedirect((String)request.getAttribute(URL_PARAM));
      }
      catch (Exception e)
      {
        // failures here are ignored
      }
    }
    else
    {
      super.requestAuthenticate( request, response );
    }
	}

  /**
   * Helper method to ensure that the user has an established session but failed at the password validation.
   *
   * @param request
   * @param response
   * @throws Exception
   */
  private void associateUserWithSession(HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    // Get the request parameters.
    Map<String, String> authenticateParams = getDoAuthenticateParams( request );

    if (authenticateParams == null)
      throw new BbCredentialsNotFoundException();

    // Uses the same user_id that authenticate checked. The session belongs to a user whose
    // password still needs changing.
    String userId = authenticateParams.get( "user_id" );
		establishSession( request, response, userId );

  }

  /* (non-Javadoc)
   * @see blackboard.platform.security.authentication.BaseAuthenticationModule#doLogout(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doLogout(HttpServletRequest request, HttpServletResponse response)
  {
    ContextManager cm = ContextManagerFactory.getInstance();
    Context ctx = cm.getContext();
    Id userId = ctx.getUserId();

    try
    {
      List<Id> integrationIds = UserIntegrationManagerExFactory.getInstance()
          .getAllIntegrationIdsByUserId(userId, true);
      // Null means there are no integrations, and then not even active_integration is removed.
      if (null == integrationIds)
        return;

      // First logout and get the cookie values
      for (Id integrationId : integrationIds)
      {
        // Every logout runs before any cache is cleared. An exception stops processing, is logged
        // at debug level, and leaves the remaining integrations and cookies untouched.
        logoutFromIntegration(response, userId, integrationId);
      }

      // Now clear the integration cache
      for (Id integrationId : integrationIds)
      {
        clearIntegrationCache(request, response, integrationId);
      }

      // Finally clear the active integration reference to the browser
      CookieUtil.removeCookie(request, response, "active_integration");
    }
    catch (Exception e)
    {
      _logger.logDebug("Error processing authentication request: ", e);
    }
  }

  /**
   * Intended to clear the integration's stateful info from
   * the browser so the user must login again.
   *
   * @param request Servlet request
   * @param response Servlet response
   * @param integrationId Id of the integration to clear cache for
   */
  private void clearIntegrationCache(HttpServletRequest request, HttpServletResponse response, Id integrationId)
  {
    CookieUtil.removeCookie(request, response, integrationId.getExternalString());
  }

  /**
   * Logs the user out of the specified integration
   * @param response
   * @param userId
   * @param integrationId
   */
  private void logoutFromIntegration(HttpServletResponse response, Id userId, Id integrationId)
  {
    AuthenticationProvider authProvider = LmsProviderFactory.getAuthenticationProvider(integrationId);
    Collection<Cookie> cookies = authProvider.getCookies(userId, "");
    if (null != cookies)
    {
      for (Cookie cookie : cookies)
      {
        // Each provider cookie is expired by sending a same-named, empty cookie with max age 0 and
        // the same domain and path. Browsers replace a cookie only when name, domain and path all
        // match.
        Cookie deletedCookie = new Cookie(cookie.getName(), "");
        deletedCookie.setDomain(cookie.getDomain());
        deletedCookie.setComment(cookie.getComment());
        deletedCookie.setPath(cookie.getPath());
        deletedCookie.setSecure(cookie.getSecure());
        deletedCookie.setVersion(cookie.getVersion());
        deletedCookie.setMaxAge(0);
        response.addCookie(deletedCookie);
      }
    }
    // The provider-side logout runs after its cookies are queued for deletion.
    authProvider.logout(userId);
  }

  /** (non-Javadoc)
   * @see blackboard.platform.security.authentication.BaseAuthenticationModule#getAuthType()
   */
	@Override
	public String getAuthType()
	{
		return AUTH_TYPE;
	}


  /**
   * Internal helper method to decode password from the given character set
   *
   * @param enc encoded string
   * @param charSet charset to be used for decoding
   * @return decoded password
   */
  private String decodeBase64(String enc, String charSet)
  {
    String str = null;
    try
    {
      str = Base64Codec.decode(enc, charSet);
    }
    catch(Exception e)
    {
      // Any decode failure yields an empty password rather than an exception.
      str =  "";
    }

    return str;
  }
}
