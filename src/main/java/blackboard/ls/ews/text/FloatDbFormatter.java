/*
 * Stores a Float as its Java decimal string and parses it back.
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class FloatDbFormatter implements Formatter<Float>
{
  public String format(Float value)
  {
    return String.valueOf(value);
  }

  public Float parse(String value) throws InvalidFormatException
  {
    try {
      // Text that is not a valid float, such as "abc", is rethrown as InvalidFormatException.
      return Float.parseFloat(value);
    } catch(NumberFormatException err) {
      throw new InvalidFormatException(err);
    }
  }
}
