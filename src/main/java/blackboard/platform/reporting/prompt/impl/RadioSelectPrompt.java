/*
 * Renders a prompt by evaluating the reporting/radio_select.vm template. The template receives the
 * helper, two radio labels, the first radio's value, a message for a missing selection, the select
 * list's label and options, and the set of preselected values. The options are fixed at
 * construction and exposed through getOptions.
 */
package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.platform.reporting.service.impl.ValueListConcatenationUtils;
import blackboard.platform.resource.Template;
import blackboard.platform.resource.TemplateFactory;
import blackboard.util.StringUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class RadioSelectPrompt extends AbstractPrompt implements MultiOptionPrompt 
{
  final private String _radioOneLabel, _radioTwoLabel, _radioOneValue, _needSelectionMsg;
  final private Map<String, String> _options;

  public RadioSelectPrompt(ParameterInfo parameterInfo, String radioOneLabel, String radioTwoLabel, Map<String, String> options,
      String radioOneValue, String needSelectionMsg)
  {
    super(parameterInfo);
    _radioOneLabel = radioOneLabel;
    _radioTwoLabel = radioTwoLabel;
    // The map reference is kept as passed in; getOptions and render share that same map.
    _options = options;
    _radioOneValue = radioOneValue;
    _needSelectionMsg = needSelectionMsg;
  }

  public Map<String, String> getOptions()
  {
    return _options;
  }

  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    Template template = TemplateFactory.getInstance().loadTemplate("reporting/radio_select.vm");
    
    //form fields
    template.setParameter("helper", helper);
    template.setParameter("radioOneLabel", _radioOneLabel);
    template.setParameter("radioTwoLabel", _radioTwoLabel);
    template.setParameter("radioOneValue", _radioOneValue);
    template.setParameter("needSelectionMsg", _needSelectionMsg);
    ParameterInfo pInfo = getParameterInfo();
    // The label is chosen the same way as in AbstractSelectPrompt: the description, then the
    // prompt text, then an empty string.
    String label = pInfo.getDescription();
    if (StringUtil.isEmpty(label))
    {
      label = pInfo.getPromptText();
    }
    if (StringUtil.isEmpty(label))
    {
      label = "";
    }
    template.setParameter("selectLabel", label);
    template.setParameter("selectOptions", _options);
    
    //selected options
    Object[] selections = ValueListConcatenationUtils.unconcatenate(helper.getDefaultValue());
    // The concatenated default is split into its values and placed in a set for the template. For
    // example, a default holding A and B yields the set {A, B}.
    template.setParameter("selectChosen", new HashSet<Object>(Arrays.asList(selections)));
    
    //print to output
    JspWriter w = context.getOut();
    // The evaluated template is written directly to the page's JspWriter.
    template.evaluate(w);
  }
}
