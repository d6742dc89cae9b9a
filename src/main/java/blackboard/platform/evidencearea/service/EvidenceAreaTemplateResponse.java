/*
 * Pairs an evidence area template with a response id, the element type returned by
 * loadDeployedEvidenceAreaChildTemplates; both values are set by the constructor and can be
 * replaced through the setters without any checks.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

/**
 * a view/wrapper for EvidenceAreaTemplate
 */
public class EvidenceAreaTemplateResponse
{

  public EvidenceAreaTemplateResponse(EvidenceAreaTemplate t, Id responseId)
  {
    _template = t;
    _responseId = responseId;
  }

  public EvidenceAreaTemplate getTemplate()
  {
    return _template;
  }

  public void setTemplate(EvidenceAreaTemplate template)
  {
    this._template = template;
  }

  private EvidenceAreaTemplate _template;

  public Id getResponseId()
  {
    return _responseId;
  }

  public void setResponseId(Id responseId)
  {
    _responseId = responseId;
  }

  private Id _responseId;

}
