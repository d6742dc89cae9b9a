package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;

import java.util.Map;

/**
 * Generates &lt;radio&gt; element content for Prompt widgets.
 */
public class SimpleRadioPrompt extends AbstractRadioPrompt
{
  private final Map<String, String> _options;
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param info ParameterInfo
   */
  public SimpleRadioPrompt(ParameterInfo info, Map<String, String> options)
  {
    super(info);
    // Held by reference; the map's iteration order sets the button order, and later changes show
    // on the next render.
    _options = options;
  }

  /**
   * Get the option text value pairs for display.
   * 
   * @return Map containing options
   */
  public Map<String, String> getOptions()
  {
    return _options;
  }
}
