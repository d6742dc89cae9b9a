/*
 * Resolves placeholders under the clp_evidencearea_template key: crumb_id and name both give the
 * template title, and id gives its external id string, with method names compared ignoring case.
 * Unknown methods give null, and exceptions from the lookups are rethrown wrapped in
 * NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

public class EvidenceAreaTemplateResolver implements ResolverComponent
{
  private final EvidenceAreaTemplate _evidenceAreaTemplate;

  /**
   * @param eat EvidenceAreaTemplate
   */
  public EvidenceAreaTemplateResolver(EvidenceAreaTemplate eat)
  {
    // The template must be non-null, since every recognized method dereferences it.
    this._evidenceAreaTemplate = eat;
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "clp_evidencearea_template" };
  }

  /**
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    try
    {
      if ("crumb_id".equalsIgnoreCase(method))
      {
        return _evidenceAreaTemplate.getTitle();
      }
      else if ("id".equalsIgnoreCase(method))
      {
        return _evidenceAreaTemplate.getId().getExternalString();
      }
      else if ("name".equalsIgnoreCase(method))
      {
        return _evidenceAreaTemplate.getTitle();
      }
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException(e);
    }

    return null;
  }
}
