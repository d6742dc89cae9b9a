/*
 * Hands out a fresh EvidenceAreaTemplateManagerImpl on every call, exposed only through the base
 * manager interface.
 */
package blackboard.platform.evidencearea.service;

import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateManagerImpl;

/**
 * EvidenceAreaTemplateManagerFactory
 * 
 */
public class EvidenceAreaTemplateManagerFactory
{
  
  public static EvidenceAreaTemplateManager getInstance()
  {
    return new EvidenceAreaTemplateManagerImpl();
  }
}
