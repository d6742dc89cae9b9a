/*
 * Renders a Calendar's date for display through the current locale from LocaleManagerFactory. It
 * only produces output.
 */
package blackboard.ls.ews.text;

import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.text.Formatter;
import blackboard.text.InvalidFormatException;

import java.util.Calendar;

public class CalendarPageFormatter implements Formatter<Calendar>
{
  public String format(Calendar value)
  {
    return LocaleManagerFactory.getInstance().getLocale().formatDate(value.getTime());
  }

  public Calendar parse(String value) throws InvalidFormatException
  {
    // Always throws the unchecked UnsupportedOperationException, not InvalidFormatException.
    throw new UnsupportedOperationException("Page formatters can't parse input.");
  }
}
