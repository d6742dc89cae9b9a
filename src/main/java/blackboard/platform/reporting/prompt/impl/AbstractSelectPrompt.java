/*
 * Renders a prompt's options as an HTML select list, or as a hidden input when there is exactly
 * one option. An option is marked selected when its value appears in the helper's default value
 * list. Subclasses supply getOptions; the label and multi-select mode come from ParameterInfo, and
 * the field name and defaults come from the RenderHelper.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.platform.reporting.service.impl.ValueListConcatenationUtils;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Generates &lt;select&gt; element content for SELECT Prompt widgets.
 */
public abstract class AbstractSelectPrompt extends AbstractPrompt implements MultiOptionPrompt
{
  private static final String SELECT = "<select name=\"%s\" title=\"%s\">";

  /**
   * A multiple select list shows five rows at once.
   */
  private static final String SELECT_MULTIPLE = "<select name=\"%s\" SIZE=\"5\" title=\"%s\" MULTIPLE>";
  
  private static final String OPTION = "<option value=\"%s\" %s>%s</option>";
  
  /**
   * Single-option form: the option's display text, followed by a hidden field carrying its value,
   * so the user sees the choice but cannot change it.
   */
  private static final String HIDDEN = "%s <input type=\"hidden\" name=\"%s\" value=\"%s\">";

  /**
   * The same object the superclass holds, read in render for the label and the multi-select flag.
   */
  private final ParameterInfo _pInfo;
  
  /**
   * Creates a new prompt for the specified parameter.
   * 
   * @param parameterInfo ParameterInfo
   */
  public AbstractSelectPrompt(ParameterInfo parameterInfo)
  {
    super(parameterInfo);
    _pInfo  = parameterInfo;
  }

  /**
   * Render the prompt content.
   * 
   * @param context PageContext
   */
  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    // Fetched once per render; ExternalSqlSelectPrompt runs a database query here.
    Map<String, String> options = getOptions();
    JspWriter w = context.getOut();

    // Title text: the description first, then the prompt text, then empty, so String.format never
    // prints the word null.
    String label = _pInfo.getDescription();
    if (StringUtil.isEmpty(label))
    {
      label = _pInfo.getPromptText();
    }
    if (StringUtil.isEmpty(label))
    {
      label = "";
    }

    if (options.isEmpty())
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      w.println(bundle.getString("dropdown.none"));
    }
    else if (options.size() == 1)
    {
      // With one option, for example Fall mapped to F, this writes the text Fall followed by a
      // hidden input named after the field with value F.
      Map.Entry<String, String> entry = options.entrySet().iterator().next();
      w.println(String.format(HIDDEN, entry.getKey(), helper.getFieldName(), entry.getValue()));
    }
    else
    {
      if (_pInfo.isMultiSelect())
      {
        w.println(String.format(SELECT_MULTIPLE, helper.getFieldName(), label));
      }
      else
      {
        w.println(String.format(SELECT, helper.getFieldName(), label));
      }

      // A multi-select default may hold several concatenated values, and each of them can
      // preselect an option.
      Object[] objectArray = ValueListConcatenationUtils.unconcatenate(helper.getDefaultValue());
      
      for(Map.Entry<String, String> entry : options.entrySet())
      {
        String selected = "";

        for (Object object : objectArray)
        {
          // Matching compares the option value (the map value), not the displayed key.
          if((entry.getValue()).equals(object))
          {
            selected = "selected";
            break;
          }
        }
        w.println(String.format(OPTION, entry.getValue(), selected, entry.getKey()));
      }
      w.println("</select>");
    }
  }
}
