/*
 * Formats any Number for display by converting it to double and applying the current locale's
 * number format. Parsing is refused.
 */
package blackboard.ls.ews.text;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

public class FloatPageFormatter implements Formatter<Number>
{
  public String format(Number value)
  {
    // doubleValue also widens integers, so an Integer 3 is formatted as the double 3.0.
    return LocaleManagerFactory.getInstance().getLocale().formatNumber(value.doubleValue());
  }

  public Number parse(String value) throws InvalidFormatException
  {
    throw new UnsupportedOperationException("Page formatters can't parse input.");
  }
}
