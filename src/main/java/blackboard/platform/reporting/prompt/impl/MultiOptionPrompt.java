package blackboard.platform.reporting.prompt.impl;

import java.util.Map;

/**
 * Common interface for prompts that display multiple options for a single parameter.
 * This means they will render in the HTML as a &lt;select&gt; or an &lt;input type="radio"&gt;.
 * 
 * Not all prompts are multi-option. A DATE prompt for example does not have any options.
 * 
 */
public interface MultiOptionPrompt 
{
  /**
   * Get a list of options for this particular prompt.
   * 
   * @return A map of options. Keys are the displayed value, values are the value written to the
   * prompt and parameters value on the report.
   */
  public Map<String, String> getOptions();  
}
