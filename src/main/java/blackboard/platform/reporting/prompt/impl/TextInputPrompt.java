package blackboard.platform.reporting.prompt.impl;

import blackboard.platform.reporting.ParameterInfo;
import blackboard.platform.reporting.prompt.RenderHelper;
import blackboard.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Render a text input box.
 */
public class TextInputPrompt extends AbstractPrompt
{
  private final Object _value;
  
  private static final String INPUT = "<input type=\"text\" name=\"%s\" value=\"%s\"/>";
  
  /**
   * Constructor for a text input prompt.
   * 
   * @param info
   * @param value
   */
  public TextInputPrompt(ParameterInfo info, Object value)
  {
    super(info);
    _value = value;
  }
  
  /**
   * {@inheritDoc}
   */
  public void render(PageContext context, RenderHelper helper) throws IOException
  {
    JspWriter writer = context.getOut();
    // A non-empty helper default wins over the constructor value; the constructor value is used
    // only when the default is null or empty, and it renders through toString().
    String value = helper.getDefaultValue();
    if(StringUtil.isEmpty(value) && _value != null)
      value = _value.toString();
    
    // Both the field name and the value are escaped before going into the double-quoted
    // attributes; a null value renders as value="".
    writer.println(String.format(INPUT, escapeAttribute(helper.getFieldName()),escapeAttribute(value!=null?value:"")));
  }

  /**
   * Encode a string for use inside a double-quoted HTML attribute.
   *
   * @param s text to encode
   * @return the encoded text
   */
  private static String escapeAttribute(String s)
  {
    // A null input yields an empty string, so callers need no null check before formatting.
    if(s == null)
      return "";
    // Sized to the input length; the buffer grows when entities expand it, e.g. "a<b" (3 chars)
    // becomes "a&lt;b" (6 chars).
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch(c)
      {
        // The ampersand case is part of the same single pass, so entities produced here are never
        // escaped twice.
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
