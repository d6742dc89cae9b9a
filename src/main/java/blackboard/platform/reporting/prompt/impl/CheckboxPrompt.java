package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Generates checkbox input content for BOOLEAN Prompt widgets.
 */
public class CheckboxPrompt extends AbstractPrompt 
{
  /**
   * Flag indicating whether the prompt should be rendered checked.
   */
  private final boolean _checked;

  /**
   * Checkbox template.
   */
  private static final String INPUT = 
    "<input type=\"checkbox\" name=\"%s\" value=\"true\" %s/>";

  private static final String CHECKED = "checked";
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param info ParameterInfo
   */
  public CheckboxPrompt(ParameterInfo info)
  {
    // Defaults to unchecked.
    this(info, false);
  }
  
  /**
   * Creates a new prompt for the specified parameter.
   *
   * @param info ParameterInfo
   * @param checked TRUE if the checkbox should default to checked (selected), 
   * FALSE if not selected
   */
  public CheckboxPrompt(ParameterInfo info, boolean checked)
  {
    super(info);
    _checked = checked;
  }

  /**
   * Render the prompt content.
   *
   * @param context PageContext
   */
  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    JspWriter w = context.getOut();
    
    // Only checked TRUE or none is supported; an unchecked box submits no value.
    
    String checked = "";
    
    // Use user specified default setting, if available; fall back to generated one.
    String defaultValue = helper.getDefaultValue();
    // A non-empty default can only turn the box on. "true" in any case checks it, while "false"
    // falls through to the constructor flag and cannot uncheck a box created checked.
    if (StringUtil.notEmpty(defaultValue) && Boolean.valueOf(defaultValue))
    {
      checked = CHECKED;
    }
    else if (_checked)
    {
      checked = CHECKED;
    }
    
    // The submitted value is always "true"; an unchecked box submits nothing, so a missing field
    // must be read as false.
    w.println(String.format(INPUT, helper.getFieldName(), checked));
  }
}
