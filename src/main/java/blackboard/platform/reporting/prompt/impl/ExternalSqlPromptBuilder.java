package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportParameters;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.service.PromptBuilder;

import java.util.Map;

/**
 * Creates Prompts for a report package based on external query definitions.
 * 
 */
public class ExternalSqlPromptBuilder implements PromptBuilder 
{
  /**
   * Create a new instance. 
   */
  public ExternalSqlPromptBuilder()
  {
  }

  /**
   * Create a prompt for the specified scope and parameter type. 
   * @param info ParameterInfo
   * @param parameters ReportParameters instance
   * @param def ReportDefinition instance
   * @return Prompt instance
   */
  public Prompt getPrompt(ParameterInfo info, 
      ReportParameters parameters, ReportDefinition def)
  {
    // Every parameter gets an external select prompt whatever its type; the parameters argument is
    // not used.
    return new ExternalSqlSelectPrompt(def.getPackageName(), info);
  }

  /**
   * A no-op, so this builder copies no values into the parameters.
   */
  public void setParameters(ReportParameters parameters, Map<String, Object> values)
  {
  }
}
