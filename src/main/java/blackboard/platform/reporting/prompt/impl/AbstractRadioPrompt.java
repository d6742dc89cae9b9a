package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Generates &lt;radio&gt; element content for Prompt widgets.
 */
public abstract class AbstractRadioPrompt extends AbstractPrompt 
  implements MultiOptionPrompt
{
  /**
   * Maximum number of options to render horizontally. Past this, we will render vertically.
   */
  private static final int MAX_HORIZONTAL = 3;
  
  /**
   * Radio button template.
   */
  private static final String INPUT = "<input type=\"radio\" name=\"%s\" title=\"%s\" value=\"%s\" %s/>%s";
  
  private static final String LINE_BREAK = "<br/>";
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param parameterInfo ParameterInfo
   */
  public AbstractRadioPrompt(ParameterInfo parameterInfo)
  {
    super(parameterInfo);
  }

  /**
   * Render the prompt content.
   *
   * @param context PageContext
   */
  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    Map<String, String> options = getOptions();
    JspWriter w = context.getOut();
    
    // With no options, the localized "none" text is printed instead of any buttons.
    if(options.isEmpty())
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      w.println(bundle.getString("dropdown.none"));
    }
    else
    {
      // For example, 3 options stay on one line, while 4 or more put a break after each button.
      boolean vertical = options.size() > MAX_HORIZONTAL;
      
      for(Map.Entry<String, String> entry : options.entrySet())
      {
        String checked = "";
        // The default is compared whole against each option value; unlike the select prompt, a
        // concatenated list of values is not split here.
        if((entry.getValue()).equals(helper.getDefaultValue()))
        {
          checked = "checked";
        }
        
        // The option key serves as both title and visible text, and the value is what gets
        // submitted. Buttons follow the map's iteration order.
        w.println(String.format(INPUT, helper.getFieldName(), entry.getKey(), entry.getValue(), checked,
            entry.getKey()));
        
        if(vertical)
        {
          w.println(LINE_BREAK);
        }
      }
    }
  }
}
