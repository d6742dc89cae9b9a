package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;

/**
 * Abstract class for portfolio deploy errors. Classes that extend this one provide additional error messages.
 */
public abstract class PortfolioDeploymentException extends RuntimeException
{
  /**
   * A fixed serialVersionUID keeps serialized forms compatible across recompiles of unchanged
   * fields.
   */
  private static final long serialVersionUID = -7129383506486587143L;

  /**
   * Generates a formatted text error message with details about the error.
   *
   * @param dpl The deployment initiating the deploy.
   * @return a formatted text error message.
   */
  public abstract FormattedText getErrorMessage(Deployment dpl);
}
