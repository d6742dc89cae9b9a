package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;

import java.util.Map;

/**
 * Generates &lt;select&gt; element content for SELECT Prompt widgets.
 */
public class SimpleSelectPrompt extends AbstractSelectPrompt
{
  private final Map<String, String> _options;
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param info ParameterInfo
   */
  public SimpleSelectPrompt(ParameterInfo info, Map<String, String> options)
  {
    super(info);
    // Held by reference; the map's iteration order sets the option order, and later changes show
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
