/*
 * Converts a Calendar to and from its epoch-millisecond string for storage. For example, the epoch
 * instant becomes "0".
 */
package blackboard.ls.ews.text;

import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

import java.util.Calendar;

public class CalendarDbFormatter implements Formatter<Calendar>
{
  public String format(Calendar value)
  {
    return String.valueOf(value.getTimeInMillis());
  }

  public Calendar parse(String value) throws InvalidFormatException
  {
    // The instant comes only from the parsed milliseconds; non-numeric text becomes
    // InvalidFormatException.
    Calendar cal = Calendar.getInstance();
    try {
      cal.setTimeInMillis(Long.parseLong(value));
      return cal;
    } catch(NumberFormatException err) {
      throw new InvalidFormatException(err);
    }
  }
}
