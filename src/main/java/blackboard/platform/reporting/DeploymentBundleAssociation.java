package blackboard.platform.reporting;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

/**
 * This class represents the {@link BundleAssociation association} between a deployment and a
 * report bundle.
 *
 * @see ReportBundle
 */
public class DeploymentBundleAssociation extends BundleAssociation
{
  public static final DataType DATA_TYPE = new DataType(DeploymentBundleAssociation.class);

  /**
   * Sets the ID of the deployment that this association is tied to.
   *
   * @param deploymentId The deployment Id.
   */
  public void setDeploymentId(Id deploymentId)
  {
    // Cleared before the assignment, so whatever clearAssociationIds resets cannot undo the new
    // value.
    clearAssociationIds();
    _deploymentId = deploymentId;
  }

  /**
   * Returns the ID of the deployment that this report bundle association is tied to.
   *
   * @return The deployment id.
   */
  @NotNull(message="bundleassoc.deployment.id.required")
  @NotEmpty(message="bundleassoc.deployment.id.required")
  public Id getDeploymentId()
  {
    return _deploymentId;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.reporting.BundleAssociation#getAssociatedElementId()
   */
  @Override
  public Id getAssociatedElementId()
  {
    // For this subclass, the associated element is the deployment.
    return(getDeploymentId());
  }
}
