package blackboard.platform.context;

import javax.servlet.http.HttpSession;

/**
 * Gives access to attributes of the current request.
 *
 */

public interface RequestContext
{

  /**
   * Returns the preferred locale for the browser, if any.
   */
  public String getBrowserLocale();

  /**
   * Returns this session's "local override" (can be empty to signal
   * that the user wants to use the browser default or null if none
   * is set).
   */
  public String getGuestSessionLocale();

  /**
   * Returns the request parameter value for the given parameter name
   * or null if not found.
   */
  public String getRequestParameter(final String paramName);

  /**
   * Returns the value (if any) for <em>name</em> or null
   * if none exists. This allows the caller to extract previously set
   * attributes on the request.
   */
  public Object getRequestAttribute(final String name);

  /**
   * Returns the URL for the current request.
   */
  public String getRequestUrl();

  /**
   * Returns the HTTP session for this request.
   */
  public HttpSession getHttpSession();

  /** The name of the machine making the request. */
  public String getHostName();
  
  /** The IP address of the machine making the request. */
  public String getIPAddress();

  // --------------------------------------------------------------------- //

  /** Used to get/set locale information from an HttpSession. **/
  static final public String SESSION_LOCALE = "guest.session.locale";

  /** Used get/set an HttpSession object. **/
  static final public String HTTP_SESSION = "request.http_session";

}
