package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The default authentication module ("rdbms"): the login form posts user_id and the password Base64-encoded
 * (encoded_pw, or encoded_pw_unicode for a UTF-16LE encoding), and the password's MD5 hash must match the one in
 * the users table. With use_challenge the form posts instead the hash of the stored hash and the challenge token
 * kept for the session. Other modules extend it and fall back to it.
 */
public class BaseAuthenticationModule implements HttpAuthModule, IUserPassAuthModule
{
  private static final String RDBMS_AUTH_TYPE = "rdbms";

  private static final String PROP_KEYS[] = { "impl", "use_challenge" };

  private static final String USER_ID_PARAM = "user_id";

  private static final String PASSWORD_PARAM = "encoded_pw";

  private static final String UNICODE_PASSWORD_PARAM = "encoded_pw_unicode";

  private static final String LOGIN_URI = "/webapps/login/";

  protected HttpAuthConfig _config = null;

  protected LogService _logger = LogServiceFactory.getInstance();

  private String _authTypeDisplayStr = null;

  public void init(ConfigurationService cfg) throws IllegalStateException
  {
    setAuthTypeDisplayStr(HttpAuthConfig.getDisplayAuthType(getAuthType()));
    try
    {
      validateConfig();
    }
    catch (BbInsufficientArgs e)
    {
      _logger.logError(getClass().getName() + " : init : " + e.getLocalizedMessage(), e);
    }
  }

  /**
   * Checks that every property the module names is set.
   */
  protected void validateConfig() throws BbInsufficientArgs
  {
    if (_config == null)
    {
      throw new BbInsufficientArgs(getAuthType());
    }
  }

  public void setConfig(HttpAuthConfig config)
  {
    _config = config;
  }

  protected void setAuthTypeDisplayStr(String displayStr)
  {
    _authTypeDisplayStr = displayStr;
  }

  protected BbResourceBundle getBundle()
  {
    return SecurityUtil.getBundle();
  }

  public String getAuthType()
  {
    return RDBMS_AUTH_TYPE;
  }

  public String[] getPropKeys()
  {
    return PROP_KEYS;
  }

  protected boolean getUseChallenge()
  {
    return _config != null && _config.getUseChallenge();
  }

  @Deprecated
  public boolean isAuthenticated(HttpServletRequest request) throws BbSecurityException
  {
    BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    return session != null && session.isAuthenticated();
  }

  public boolean suppressFirstLoadError(HttpServletRequest request)
  {
    return false;
  }

  /**
   * The user name of the login the request carries; the Base64 password is tried as a Latin-1 string, then
   * the UTF-16LE one.
   */
  public String doAuthenticate(HttpServletRequest request, HttpServletResponse response)
    throws BbSecurityException, BbAuthenticationFailedException, BbCredentialsNotFoundException
  {
    Map<String, String> params = getDoAuthenticateParams(request);
    if (params == null)
    {
      throw new BbCredentialsNotFoundException();
    }
    SessionStub sessionStub = new SessionStub(request);
    try
    {
      return authenticate(params.get(USER_ID_PARAM), params.get(PASSWORD_PARAM), sessionStub, getUseChallenge(), false);
    }
    catch (InvalidCredentialsException e)
    {
      Map<String, String> secondary = getSecondaryDoAuthenticateParams(request);
      if (secondary == null)
      {
        throw e;
      }
      return authenticate(secondary.get(USER_ID_PARAM), secondary.get(PASSWORD_PARAM), sessionStub, getUseChallenge(),
                          true);
    }
  }

  /**
   * user_id and encoded_pw of the request, or null when either is missing.
   */
  protected Map<String, String> getDoAuthenticateParams(HttpServletRequest request)
  {
    return getParams(request, PASSWORD_PARAM);
  }

  /**
   * user_id and encoded_pw_unicode of the request (under the key encoded_pw), or null when either is missing.
   */
  protected Map<String, String> getSecondaryDoAuthenticateParams(HttpServletRequest request)
  {
    return getParams(request, UNICODE_PASSWORD_PARAM);
  }

  private Map<String, String> getParams(HttpServletRequest request, String passwordParam)
  {
    String userName = request.getParameter(USER_ID_PARAM);
    String password = request.getParameter(passwordParam);
    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password))
    {
      return null;
    }
    Map<String, String> params = new HashMap<String, String>();
    params.put(USER_ID_PARAM, userName.trim());
    params.put(PASSWORD_PARAM, password);
    return params;
  }

  /**
   * Check a user name and password against the users table.
   *
   * @param password the Base64 password (UTF-16LE when isSecondary, else Latin-1), or with useChallenge the MD5
   *          hash of the stored password hash followed by the session's challenge token
   * @return the user name as stored
   */
  protected String authenticate(String userName, String password, SessionStub sessionStub, boolean useChallenge,
                                boolean isSecondary) throws BbAuthenticationFailedException, BbSecurityException
  {
    if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(password))
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }
    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName(userName.toLowerCase());
    }
    catch (KeyNotFoundException e)
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"), e);
    }
    catch (PersistenceException e)
    {
      throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.general.error"), e);
    }
    boolean matches;
    if (useChallenge)
    {
      String token;
      try
      {
        token = sessionStub == null ? null : RDBMSAuthUtil.getChallengeToken(sessionStub.getSessionId());
      }
      catch (PersistenceException e)
      {
        throw new BbAuthenticationFailedException(getBundle().getString("auth.impl.general.error"), e);
      }
      matches = token != null && SecurityUtil.getHashValue(user.getPassword() + token).equalsIgnoreCase(password);
    }
    else
    {
      String clear;
      try
      {
        clear = Base64Codec.decode(password, isSecondary ? "UTF-16LE" : "LATIN1");
      }
      catch (Exception e)
      {
        clear = null;
      }
      matches = StringUtil.notEmpty(clear) && SecurityUtil.getHashValue(clear).equalsIgnoreCase(user.getPassword());
    }
    if (!matches)
    {
      throw new InvalidCredentialsException(getBundle().getString("auth.impl.invalid.credentials"));
    }
    return user.getUserName();
  }

  public User getUserFromUsernamePassword(String userName, String password)
    throws PersistenceException, BbAuthenticationFailedException, BbSecurityException
  {
    String validatedUserName = authenticate(userName, Base64Codec.encode(password, "UTF-16LE"), null, false, true);
    return UserDbLoader.Default.getInstance().loadByUserName(validatedUserName);
  }

  /**
   * Mark the request's session as logged in by the user.
   */
  protected void establishSession(HttpServletRequest request, HttpServletResponse response, String userName)
    throws BbAuthenticationFailedException, BbSecurityException
  {
    HttpAuthManager.associateSessionWithUser(userName, request);
  }

  /**
   * Send the browser to the login page.
   */
  public void requestAuthenticate(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException
  {
    try
    {
      response.sendRedirect(getRequestAuthenticateUri(request, response));
    }
    catch (Exception e)
    {
      throw new BbSecurityException(getBundle().getString("auth.impl.forwarding.failure"), e);
    }
  }

  /**
   * The login page, carrying the requested page as new_loc.
   */
  protected String getRequestAuthenticateUri(HttpServletRequest request, HttpServletResponse response)
    throws IOException, SecurityException, FileNotFoundException, PersistenceException
  {
    String newLoc = request.getRequestURI();
    if (StringUtil.notEmpty(request.getQueryString()))
    {
      newLoc = newLoc + "?" + request.getQueryString();
    }
    return LOGIN_URI + "?" + HttpAuthManager.createNewLocParam(newLoc);
  }

  /**
   * Log the user out of the request's session.
   */
  public void doLogout(HttpServletRequest request, HttpServletResponse response) throws BbSecurityException
  {
    BbSessionManagerService service = BbSessionManagerServiceFactory.getInstance();
    BbSession session = service.getSession(request);
    if (session != null && service instanceof BbSessionManagerServiceImpl)
    {
      ((BbSessionManagerServiceImpl) service).logoutSession(session);
    }
  }
}
