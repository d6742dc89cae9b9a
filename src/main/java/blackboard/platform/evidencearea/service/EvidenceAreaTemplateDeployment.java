package blackboard.platform.evidencearea.service;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * EvidenceAreaTemplateDeployment maps an EvidenceAreaTemplate to a Deployment.
 * This sits between an EA Template and what's reported to an Evaluation
 *
 */
public class EvidenceAreaTemplateDeployment implements Identifiable
{
  /**
   * The no-argument constructor leaves both foreign ids as UNSET_ID and the row id null until it
   * is persisted.
   */
  public EvidenceAreaTemplateDeployment() {}

  public EvidenceAreaTemplateDeployment(Id evidenceAreaTemplateId, Id deploymentId)
  {
    _evidenceAreaTemplateId = evidenceAreaTemplateId;
    _deploymentId = deploymentId;
  }

  /**
   * Deployment ID
   * 
   */
  public Id getDeploymentId()
  {
    return _deploymentId;
  }
  
  public void setDeploymentId(Id id)
  {
    _deploymentId = id;
  }

  /**
   * EvidenceAreaTemplate (Download Table) ID
   * 
   */
  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }

  /**
   * EvidenceAreaTemplate (Download Table) ID
   * 
   */
  public void setEvidenceAreaTemplateId(Id id)
  {
    _evidenceAreaTemplateId = id;
  }


  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Null until persisted; the map treats pk1 as output only, so the database assigns it.
   */
  private Id _id = null;  
  private Id _evidenceAreaTemplateId = Id.UNSET_ID;  
  private Id _deploymentId = Id.UNSET_ID;
  
  public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplateDeployment.class);
}
