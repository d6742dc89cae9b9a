/*
 * Returns a new EvidenceAreaTemplateManagerImpl on each call, typed as the extended manager
 * interface.
 */
package blackboard.platform.evidencearea.service;

import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateManagerImpl;

public class EvidenceAreaTemplateManagerExFactory
{

  public static EvidenceAreaTemplateManagerEx getInstance()
  {
    return new EvidenceAreaTemplateManagerImpl();
  }
}
