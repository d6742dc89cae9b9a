package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform session of a request, as the login code sees it. Building one checks that the request has a
 * session: without one it throws BbSecurityException.
 */
public class SessionStub
{
  private final BbSession _session;

  /**
   * Fails at construction, so every other method can rely on a session being present.
   */
  public SessionStub(HttpServletRequest request) throws BbSecurityException
  {
    _session = BbSessionManagerServiceFactory.getInstance().getSession(request);
    if (_session == null)
    {
      throw new BbSecurityException(SecurityUtil.getBundle().getString("auth.impl.session.not.setup"), request);
    }
  }

  public int getSessionId()
  {
    return _session.getBbSessionId();
  }

  /**
   * Mark the session as logged in by the user with this user name.
   */
  public void associateSessionWithUser(String userName) throws BbAuthenticationFailedException, BbSecurityException
  {
    // Any failure to load the user is reported as a failed login with the invalid-user-name
    // message.
    User user;
    try
    {
      user = UserDbLoader.Default.getInstance().loadByUserName(userName);
    }
    catch (Exception e)
    {
      throw new BbAuthenticationFailedException(SecurityUtil.getBundle().getString("auth.impl.invalid.username"), e);
    }
    BbSessionManagerService service = BbSessionManagerServiceFactory.getInstance();
    // authenticateSession exists only on the platform's own implementation. Any other session
    // service is a setup error, not a login failure.
    if (!(service instanceof BbSessionManagerServiceImpl))
    {
      throw new BbSecurityException(SecurityUtil.getBundle().getString("auth.impl.general.error"));
    }
    ((BbSessionManagerServiceImpl) service).authenticateSession(user, _session);
  }
}
