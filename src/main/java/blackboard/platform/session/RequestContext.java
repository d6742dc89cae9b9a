package blackboard.platform.session;

/**
 * Interface used to provide access to the request context related to the current session.
 * The request context consists of a id and return URL.
 *
 */
public interface RequestContext
{
  /**
   * The request param name for the request context
   */
  public static final String REQUEST_PARAM_NAME = "request_id";

  /**
   * The request param name for the return URL context (In conjunction with the request_id)
   */
  public static final String RETURN_URL_PARAM_NAME = "return_url";

  /**
   * Get the request id for this context.
   *
   * @return the request id
   */
  public String getRequestId();

  /**
   * Get the return url for this request.
   *
   * @return the return url
   */
  public String getReturnUrl();

  /**
   * Encoding of the link to support request context
   *
   * @param targetUrl the string containing the base url
   * @return the encoded url
   */
  public String encodeRequestContext(final String targetUrl);
}
