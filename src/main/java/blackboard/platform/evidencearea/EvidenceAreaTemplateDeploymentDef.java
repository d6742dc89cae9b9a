/*
 * Names the two fields that link an evidence area template to a deployment, as string constants.
 */
package blackboard.platform.evidencearea;

import blackboard.data.BbObjectDef;

public interface EvidenceAreaTemplateDeploymentDef extends BbObjectDef 
{
  /** Field name */
  public static final String EVIDENCE_AREA_TEMPLATE_ID   = "evidenceAreaTemplateId";
  /** Field name */
  public static final String DEPLOYMENT_ID          = "deploymentId";
}
