/*
 * Wraps a response validation result in a deployment exception and maps it to user-facing text. A
 * closed response shows the deployment's already-submitted feedback. Unavailable or ended cases
 * show its not-available feedback, and any other result shows its enum constant name as plain
 * text.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.ResponseManager;

public class ResponseValidationException extends PortfolioDeploymentException
{
  public ResponseValidationException(ResponseManager.ValidationResult validationResult)
  {
    _validationResult = validationResult;
  }

  public ResponseManager.ValidationResult getValidationResult()
  {
    return _validationResult;
  }

  public FormattedText getErrorMessage(Deployment deployment)
  {
    final FormattedText ft;
    switch(_validationResult)
    {
      case ResponseClosed:
        ft = deployment.getAlreadySubmittedFeedback();
        break;
      // These three results share the same not-available message.
      case DeploymentUnavailable:
      case ResponseUnavailable:
      case DeploymentEnded:
        ft = deployment.getNotAvailableFeedback();
        break;
      default:
        ft = new FormattedText(_validationResult.name(), FormattedText.Type.PLAIN_TEXT);
        break;
    }
    return ft;
  }


  private final ResponseManager.ValidationResult _validationResult;

}
