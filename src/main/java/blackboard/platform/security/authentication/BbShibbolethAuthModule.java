package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * AuthenticationModule for the Shibboleth authentication service.
 *
 */
public class BbShibbolethAuthModule extends ExternalAuthModule
{
  private static final String SHIB_AUTH_TYPE = "shib";

  // Request header / attribute name carrying the remote user for Shibboleth.
  private static final String SHIB_REMOTE_USER_KEY = "shib-ep-bbuser-name";

  // Property keys of this module's authentication configuration.
  private static final String PROP_KEYS[] =
  {"impl", "user_account", "def_key" };                                                                                            


  public BbShibbolethAuthModule() {
    super();
  }

  public String getAuthType() {
    return SHIB_AUTH_TYPE;
  }
  

  /**
   * getRemoteUser uses this as the header and attribute name after the container's remote user
   * comes back empty.
   */
  protected String getRemoteUserKey() {
    return SHIB_REMOTE_USER_KEY;
  }


  public String[] getPropKeys() {
    return PROP_KEYS;
  }
 
  
  /**
   * Unlike the base module, errors fall back to the Blackboard login page, but a missing user does
   * not.
   */
  public boolean getErrorFallbackToBb() {
    return true;
  }
  
  
  public boolean getUserNotFoundFallbackToBb() {
    return false;
  }


  /**
   * Deprecated; performs no action.
   * @param request
   * @param response
   * @throws BbSecurityException
   *
   */
  @Deprecated
  public void doExternalLogout( HttpServletRequest request, HttpServletResponse response )
  throws BbSecurityException
  {
  }
  
}
