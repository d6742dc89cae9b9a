package blackboard.platform.session;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Manages active Blackboard sessions in terms of {@link BbSession}s.
 *
 */
public interface BbSessionManagerService extends CorePlatformService,
    SingletonService
{
  /**
   * Get or create a session based on either the session id found in the http
   * request, or the combination of a BB Connection Key and a Client name header.
   *
   * @param request
   *          the http request
   *
   * @return the session or null if it cannot be initialized

   */
  public BbSession getSession(HttpServletRequest request);
  
  /**
   * Get or create a session based on either the session id found in the http
   * request, or the combination of a BB Connection Key and a Client name header.
   * This method also checks that the session state is initialized.
   *
   * @param httpRequest
   *          the http request
   * @param httpResponse
   *          the http response
   *
   * @return the session or null if it cannot be initialized

   */
  public BbSession safeGetSession(HttpServletRequest httpRequest, HttpServletResponse httpResponse);

  /**
   * Gets the list of active sessions.

   * @return the active session list
   */
  public List<BbSession> getActiveSessionList();
}
