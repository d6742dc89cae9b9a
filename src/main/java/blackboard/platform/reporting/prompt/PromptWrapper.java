/*
 * Forwards every Prompt call, and getOptions, to a wrapped prompt. A subclass can override a
 * single method to change one behaviour and keep the rest of the delegate's behaviour.
 */
package blackboard.platform.reporting.prompt;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.impl.MultiOptionPrompt;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.PageContext;

/**
 * This class wraps a prompt. It can be used to override behaviour of a prompt.
 * 
 */
public class PromptWrapper implements Prompt, MultiOptionPrompt
{

  private Prompt _delegate = null;

  public PromptWrapper(Prompt delegate)
  {
    this._delegate = delegate;
  }

  public String getName()
  {
    return this._delegate.getName();
  }
  
  public ParameterInfo getParameterInfo()
  {
    return this._delegate.getParameterInfo();
  }

  public String getLabel()
  {
    return this._delegate.getLabel();
  }

  public String getHelpText()
  {
    return this._delegate.getHelpText();
  }

  /**
   * The wrapper itself always implements MultiOptionPrompt, so only the delegate's answer says
   * whether options really exist.
   */
  public boolean isMultiOption()
  {
    return this._delegate.isMultiOption();
  }

  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    this._delegate.render(context, helper);
  }

  /**
   * Valid only when the delegate implements MultiOptionPrompt; otherwise the cast throws
   * ClassCastException.
   */
  public Map<String, String> getOptions()
  {
    return ((MultiOptionPrompt) this._delegate).getOptions();
  }
  
}
