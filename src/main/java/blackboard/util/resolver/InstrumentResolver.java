package blackboard.util.resolver;

import blackboard.persist.Id;
import blackboard.platform.deployment.Instrument;

/**
 * Resolves "instrument" variables of a deployed instrument, and the deployment link set for it.
 */
public class InstrumentResolver implements ResolverComponent
{
  private final Instrument _instrument;
  private final Id _contextId;
  private String _url = null;
  private String _linkText = null;

  public InstrumentResolver(Instrument instrument, Id contextId)
  {
    _instrument = instrument;
    _contextId = contextId;
  }

  public void setDeploymentLinkValues(String url, String linkText)
  {
    _url = url;
    _linkText = linkText;
  }

  public String[] getKeys()
  {
    return new String[] { "instrument" };
  }

  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("entitlementName"))
    {
      return _instrument.getInstrumentType().getKey();
    }
    else if (method.equalsIgnoreCase("name") || method.equalsIgnoreCase("title"))
    {
      return _instrument.getName();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _instrument.getId().toExternalString();
    }
    else if (method.equalsIgnoreCase("context_id") && _contextId != null)
    {
      return _contextId.toExternalString();
    }
    else if (method.equalsIgnoreCase("url") && _url != null)
    {
      return _url;
    }
    else if (method.equalsIgnoreCase("link") && _url != null)
    {
      // With no link text the URL doubles as the anchor text, so url x alone gives <a
      // href="x">x</a>.
      return "<a href=\"" + _url + "\">" + (_linkText == null ? _url : _linkText) + "</a>";
    }
    return null;
  }
}
