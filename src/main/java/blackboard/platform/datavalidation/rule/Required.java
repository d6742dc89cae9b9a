package blackboard.platform.datavalidation.rule;

import org.w3c.dom.Node;

/**
 * The rule element "required": the value must be set (not null, nor empty text).
 */
public class Required implements Rule
{
  /**
   * The element carries no settings for this rule.
   */
  public void unMarshall(Node node)
  {
  }

  public boolean isValid(Object value)
  {
    // Judged by the string form: whitespace-only text fails, and any non-null value whose string
    // form has a non-blank character passes.
    return value != null && String.valueOf(value).trim().length() > 0;
  }
}
