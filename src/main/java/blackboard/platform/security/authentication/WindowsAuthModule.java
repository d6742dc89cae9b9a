package blackboard.platform.security.authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * Login by the Windows account a front web server has authenticated: the remote user arrives as
 * DOMAIN\name and the name part is the user name. At logout the browser is told to close, since the
 * Windows credentials outlive the session.
 */
public class WindowsAuthModule extends ExternalAuthModule
{
  private static final String WINDOWS_AUTH_TYPE = "windows";

  @Override
  public String getAuthType()
  {
    return WINDOWS_AUTH_TYPE;
  }

  @Override
  public String getRemoteUser(HttpServletRequest request)
  {
    String remoteUser = super.getRemoteUser(request);
    if (remoteUser != null && remoteUser.indexOf('\\') >= 0)
    {
      // Only the text after the last backslash is kept: "DOM\jsmith" gives "jsmith". Names without
      // one, and null, pass unchanged.
      remoteUser = remoteUser.substring(remoteUser.lastIndexOf('\\') + 1);
    }
    return remoteUser;
  }
}
