/*
 * Contract for a report parameter's form widget: name, parameter info, label, help text, and
 * whether it offers options. Render writes the widget's HTML to the page using a RenderHelper.
 */
package blackboard.platform.reporting.prompt;

import blackboard.platform.reporting.ParameterInfo;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

public interface Prompt 
{
  String getName();
  ParameterInfo getParameterInfo();
  String getLabel();
  String getHelpText();

  boolean isMultiOption();
  
  void render(PageContext ctx, RenderHelper helper) throws IOException;
}
