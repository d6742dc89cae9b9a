package blackboard.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Utilities for common operations involving Calendar objects.
 *
 */
public class CalendarUtil
{
  /**
   * Converts java.util.Calendar object into a java.sql.Timestamp object.
   *
   * @param aDate Date object to be converted.
   *
   * @return The converted java.sql.Timestamp object.
   */
  private static final Timestamp calendarToTimestamp(Calendar aDate)
  {
    if (null == aDate)
    {
      return null;
    }

    // Millisecond precision is kept; a null calendar maps to null.
    return new Timestamp(aDate.getTime().getTime());
  }

  /**
   * Converts java.util.Calendar into String of the given format.
   *
   * @param theCal Calendar object to be converted.
   * @param strFormat SimpleDateFormat pattern to use.
   * @return The converted string object.
   */
  public static final String calendarToString(Calendar theCal, String strFormat)
  {
    Timestamp theDate = calendarToTimestamp(theCal);
    if (null == theDate)
    {
      return "";
    }

    // A new formatter per call, so no instance is shared between threads; it formats in the
    // default time zone.
    return new SimpleDateFormat(strFormat).format(theDate);
  }

  /**
   * Converts a String to java.util.Calendar object.
   *
   * @param szDate String object to be converted.
   *
   * @return The converted java.util.Calendar object.
   */
  public static final Calendar stringToCalendar(String szDate)
  {
    if (null == szDate)
    {
      return null;
    }

    Calendar tempCal = new GregorianCalendar();
    try
    {
      // Accepts the JDBC form yyyy-mm-dd hh:mm:ss[.fffffffff]; anything else throws
      // IllegalArgumentException, caught below.
      Timestamp newDate = Timestamp.valueOf(szDate);

      tempCal.setTime(newDate);
    }
    catch (Exception exc)
    {
      //--if date string is not in jdbc timestamp format, try MM/dd/yyyy HH:mm:ss:SSS
      SimpleDateFormat aFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS");

      try
      {
        // This formatter is lenient by default, so out-of-range fields roll over, e.g. month 13
        // becomes January of the next year.
        tempCal.setTime(aFormat.parse(szDate));
      } catch (ParseException pe)
      {
        tempCal = null;
      }
    }

    return tempCal;
  }
  /**
   * Converts a String to java.util.Calendar object.
   * This is an overloaded method of stringToCalendar(String szDate).
   * @param szDate String object to be converted.
   * @param strFormat - requested format of date.
   *
   * @return The converted java.util.Calendar object.
   */
  public static final Calendar stringToCalendar(String szDate, String strFormat)
  {
    if (null == szDate)
    {
      return null;
    }

    try
    {
      SimpleDateFormat aFormat = new SimpleDateFormat(strFormat);
      aFormat.setLenient(false); //-- to prevent parsing of '13/30/2000&13:15:45'
      Calendar tempCal = new GregorianCalendar();

      tempCal.setTime(aFormat.parse(szDate));
      return tempCal;
    } catch (Exception pe)
    {
      // A null or invalid pattern also lands here and returns null.
      return null;
    }
  }

  /**
   * Converts a date string to a MM/DD/YYYY format
   * @param strDate A date string accepted by stringToCalendar(String)
   * @return Date formatted to a MM/DD/YYYY format
   */
  public static final String formatDateString(String strDate)
  {
    // A null or unparseable string gives "".
    Calendar tmpCal = stringToCalendar(strDate);
    if (null == tmpCal)
    {
      return "";
    }
    return calendarToString(tmpCal, "MM/dd/yyyy");
  }

  /**
   * Given a java.util.Calendar for right now, returns a Calendar representing
   * the next Midnight instant
   *
   * @param now a java.util.Calendar that represents now.
   *
   * @return a java.util.Calendar that represents the next midnight instant.
   */
  public static final Calendar getNextMidnight(Calendar now)
  {
    Calendar midnight = (java.util.Calendar) now.clone();

    // Rolling DAY_OF_YEAR wraps within the year without touching YEAR, so December 31 becomes
    // January 1 of the same year; the check below adds the year.
    midnight.roll(Calendar.DAY_OF_YEAR, true);

    //------------------------------------------------------------------------//
    // Since we roll the day up above, we have to roll the year up if we have
    // rolled over into the upcoming year.
    //------------------------------------------------------------------------//
    if (Calendar.JANUARY == midnight.get(Calendar.MONTH))
    {
      if (1 == midnight.get(Calendar.DATE))
      {
        midnight.roll(Calendar.YEAR, true);
      }
    }

    //------------------------------------------------------------------------//
    // Reset all of the fields below Day-of-year to midnight zero values
    //------------------------------------------------------------------------//
    midnight.set(Calendar.HOUR, 0);
    midnight.set(Calendar.MINUTE, 0);
    midnight.set(Calendar.SECOND, 0);
    midnight.set(Calendar.MILLISECOND, 0);
    // AM_PM 0 is AM, so with HOUR 0 the time is 00:00:00.000.
    midnight.set(Calendar.AM_PM, 0);

    return midnight;
  }
}
