package blackboard.util.resolver;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves "request" variables: the parameters of the request, by name.
 */
public class RequestParamterResolver implements ResolverComponent
{
  private final HttpServletRequest _request;

  public RequestParamterResolver(HttpServletRequest request)
  {
    _request = request;
  }

  public String[] getKeys()
  {
    return new String[] { "request" };
  }

  public String resolve(String method, String[] attributes)
  {
    return _request.getParameter(method);
  }
}
