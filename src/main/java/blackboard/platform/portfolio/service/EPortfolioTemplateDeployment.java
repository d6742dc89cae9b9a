package blackboard.platform.portfolio.service;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * This class represents relationship between context(s) and portfolio
 */
public class EPortfolioTemplateDeployment implements Identifiable
{

  /**
   * Data Type
   */
  public static final DataType DATA_TYPE = new DataType(EPortfolioTemplateDeployment.class);

  /**
   * Stays null until the persister assigns a primary key, so a null id marks a row that has not
   * been saved yet.
   */
  private Id _id = null;
  /**
   * Starts as UNSET_ID rather than null, so callers can test isSet() without a null check.
   */
  private Id _portfolioTemplateId = Id.UNSET_ID;
  private Id _deploymentId = Id.UNSET_ID;

  public EPortfolioTemplateDeployment()
  {
    // do nothing
  }

  /**
   * Binds a template to a deployment it is proxied into; the row id is left unset for the
   * persister to fill.
   */
  public EPortfolioTemplateDeployment(Id portfolioTemplateId, Id deploymentId)
  {
    _portfolioTemplateId = portfolioTemplateId;
    _deploymentId = deploymentId;
  }

  /**
   * @return Id
   */
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /**
   * @param proxiedWorkCtxId the deployment id to set
   */
  public void setDeploymentId(Id proxiedWorkCtxId)
  {
    _deploymentId = proxiedWorkCtxId;
  }

  /**
   * @return Id of the associated portfolio template
   */
  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }

  /**
   * @param portfolioTemplateId Id of the associated portfolio template
   */
  public void setPortfolioTemplateId(Id portfolioTemplateId)
  {
    _portfolioTemplateId = portfolioTemplateId;
  }

  /**
   * Gets the Id attribute of the EPortfolioTemplateDeployment object
   * 
   * @return The Id value
   */
  @Override
  public Id getId()
  {
    return _id;
  }

  /**
   * Sets the Id attribute of the EPortfolioTemplateDeployment object
   * 
   * @param id The new Id value
   */
  @Override
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Get the data type.
   * 
   * @return The DataType value
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

}
