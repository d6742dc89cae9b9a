package blackboard.platform.reporting.service;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.Prompt;

/**
 * To produce Prompt objects and react to the parameters returned from them.
 */
public interface PromptBuilder extends ParameterHandler
{
  /**
   * Produce the necessary prompt object that is used to render the results to the user. This
   * can be overridden on a per parameter basis.
   * 
   * @param parameter
   * @param params
   * @param definition
   * @return
   */
  public Prompt getPrompt(ParameterInfo parameter, ReportParameters params, ReportDefinition definition);
}
