/*
 * Wraps a registration result from the response manager in a deployment exception and turns it
 * into user-facing text. Two results use the deployment's own feedback messages, and any other
 * result shows its enum constant name as plain text.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.base.FormattedText;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.ResponseManager;

public class RegistrationException extends PortfolioDeploymentException
{
  public RegistrationException(ResponseManager.RegistrationResult registrationResult)
  {
    _registrationResult = registrationResult;
  }

  public ResponseManager.RegistrationResult getRegistrationResult()
  {
    return _registrationResult;
  }

  public FormattedText getErrorMessage(Deployment deployment)
  {
    final FormattedText ft;
    switch(_registrationResult)
    {
      case InvalidResponse:
        ft = deployment.getNotAvailableFeedback();
        break;
      case ResponseClosedFailure:
        // The deployment's already-submitted feedback is shown here.
        ft = deployment.getAlreadySubmittedFeedback();
        break;
      default:
        ft = new FormattedText(_registrationResult.name(), FormattedText.Type.PLAIN_TEXT);
        break;
    }
    return ft;
  }


  private final ResponseManager.RegistrationResult _registrationResult;

}
