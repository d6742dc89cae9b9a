package blackboard.util.resolver;

import blackboard.data.navigation.NavigationItem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves "nav" variables: the navigation bridges of the request; writes the parameters that
 * carry a bridge on into a URL.
 */
public class NavigationResolver implements ResolverComponent
{
  private static final String NAV_BRIDGE = "nav_bridge";

  private final HttpServletRequest _request;

  public NavigationResolver(HttpServletRequest request)
  {
    _request = request;
  }

  public String[] getKeys()
  {
    return new String[] { "nav" };
  }

  /**
   * "bridge_parameters": the request's nav_bridge parameters, as a query string part.
   */
  public String resolve(String method, String[] attributes)
  {
    if (!method.equalsIgnoreCase("bridge_parameters"))
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    // Null when the request has no nav_bridge parameter. The result is then "", so the variable is
    // replaced by nothing.
    String[] bridges = _request.getParameterValues(NAV_BRIDGE);
    if (bridges != null)
    {
      for (String bridge : bridges)
      {
        // The separator goes only between entries. Bridges a and b give
        // "nav_bridge=a&nav_bridge=b".
        if (sb.length() > 0)
        {
          sb.append('&');
        }
        // Values are encoded as UTF-8 form data, so a space becomes '+'.
        sb.append(NAV_BRIDGE).append('=').append(URLEncoder.encode(bridge, StandardCharsets.UTF_8));
      }
    }
    return sb.toString();
  }

  /**
   * Appends the parameter naming the bridge item ("nav_bridge=handle").
   *
   * @param resolveHref whether the bridge's own resolved href parameters follow
   */
  public static void appendNavBridgeParameters(StringBuilder sb, NavigationItem bridge, boolean resolveHref)
  {
    sb.append(NAV_BRIDGE).append('=').append(bridge.getInternalHandle());
    if (resolveHref)
    {
      // The href is resolved first with the default resolver, so variables of the current context
      // in it are filled in.
      String href = Resolver.getDefaultResolver().resolve(bridge.getRealHref());
      // Only the part after the first '?' is carried over. For example "x?a=1&b=2" appends
      // "&a=1&b=2". An href without '?' adds nothing.
      int index = href.indexOf('?');
      if (index != -1)
      {
        sb.append('&').append(href.substring(index + 1));
      }
    }
  }
}
