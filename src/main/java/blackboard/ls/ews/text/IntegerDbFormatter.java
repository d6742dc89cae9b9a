/*
 * Stores an Integer as plain decimal text and parses it back.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class IntegerDbFormatter implements Formatter<Integer>
{
  public String format(Integer value)
  {
    return String.valueOf(value);
  }

  public Integer parse(String value) throws InvalidFormatException
  {
    try {
      // Out-of-range text such as "2147483648", or the "null" that format(null) produces, fails
      // parseInt and becomes InvalidFormatException.
      return Integer.parseInt(value);
    } catch(NumberFormatException err) {
      throw new InvalidFormatException(err);
    }
  }
}
