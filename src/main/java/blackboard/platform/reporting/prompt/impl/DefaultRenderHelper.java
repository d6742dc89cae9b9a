/*
 * Supplies render defaults straight from the wrapped prompt: the field name is the prompt name,
 * and the default value is its ParameterInfo default.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.RenderHelper;

public class DefaultRenderHelper implements RenderHelper 
{
  private Prompt _prompt = null;

  public DefaultRenderHelper(Prompt prompt)
  {
    _prompt = prompt;
  }
  
  public String getDefaultValue() 
  {
    return _prompt.getParameterInfo().getDefaultValue();
  }

  public String getFieldName()
  {
    return _prompt.getName();
  }
}
