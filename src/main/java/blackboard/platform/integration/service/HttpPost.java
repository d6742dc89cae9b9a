/*
 * Pairs a target URL with the parameters for a POST; the constructor stores both as given.
 */
package blackboard.platform.integration.service;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class HttpPost
{
  private final URL _targetUrl;
  private final Map<String, String> _parameters;

  public HttpPost(final URL targetUrl, final Map<String, String> parameters)
  {
    this._targetUrl = targetUrl;
    this._parameters = parameters;
  }

  public URL getTargetUrl()
  {
    return _targetUrl;
  }

  public Map<String, String> getParameters()
  {
    // Callers get a read-only view, but changes to the constructor's map still show through it.
    return Collections.unmodifiableMap(_parameters);
  }
}
