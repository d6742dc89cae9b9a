/*
 * Renders a prompt with a DefaultRenderHelper, so the field name and the preselected value come
 * from the prompt's own parameter info.
 */
package blackboard.platform.reporting.prompt;

import blackboard.platform.reporting.prompt.impl.DefaultRenderHelper;

import java.io.IOException;

import javax.servlet.jsp.PageContext;

public class PromptRenderer
{
  public static final void render(Prompt prompt, PageContext pageContext) throws IOException
  {
    prompt.render(pageContext, new DefaultRenderHelper(prompt));
  }
}
