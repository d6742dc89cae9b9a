/*
 * Shows an Integer as plain decimal text with no locale formatting, unlike FloatPageFormatter.
 * parse always throws UnsupportedOperationException.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class IntegerPageFormatter implements Formatter<Integer>
{
  public String format(Integer value)
  {
    return String.valueOf(value);
  }

  public Integer parse(String value) throws InvalidFormatException
  {
    throw new UnsupportedOperationException("Page formatters can't parse input.");
  }
}
