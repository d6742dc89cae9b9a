/*
 * Base for prompts: holds the ParameterInfo and derives the name, label and multi-option status
 * from it. Rendering is left to subclasses.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.util.StringUtil;

public abstract class AbstractPrompt implements Prompt
{
  private final ParameterInfo _parameterInfo;
  
  public AbstractPrompt(ParameterInfo parameterInfo)
  {
    _parameterInfo = parameterInfo;
  }
  
  public ParameterInfo getParameterInfo()
  {
    return _parameterInfo;
  }

  public String getLabel()
  {
    // When the prompt text is null or empty, the label falls back to the parameter name.
    if(StringUtil.notEmpty(getParameterInfo().getPromptText()))
    {
      return getParameterInfo().getPromptText();
    }
    else
    {
      return getName();
    }
  }

  public String getName()
  {
    return getParameterInfo().getName();
  }
  
  public String getHelpText()
  {
    // Help text is not shown
    return null;
  }
  
  /**
   * True for any subclass that also implements MultiOptionPrompt, such as the select and radio
   * prompts.
   */
  public boolean isMultiOption()
  {
    return (this instanceof MultiOptionPrompt);
  }
}
