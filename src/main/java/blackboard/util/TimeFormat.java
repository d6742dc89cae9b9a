package blackboard.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility class to help with time formatting.
 * 
 * @deprecated only L10N time formatting is allowed
 */
@Deprecated()
public class TimeFormat
{
  /** Format: MM/dd/yyyy */
  public static final int MMDDYYYY = 1;

  /** Format: yyyyMMdd */
  public static final int YYYYMMDD = 2;

  /**
   * Returns the current time, formatted according to intFormat.
   * 
   * @param intFormat
   *          The format for the formatted time.
   * @return The current time, formatted according to intFormat.
   */
  public static final String getCurrentTime(int intFormat)
  {
    // intFormat is passed to DateFormat as a style constant, FULL (0) through SHORT (3). Other
    // values throw IllegalArgumentException, and the output follows the default locale.
    DateFormat aDate = DateFormat.getDateInstance(intFormat);
    Timestamp theDate = new Timestamp(System.currentTimeMillis());
    String strTemp = aDate.format(theDate);

    return strTemp;
  }

  /**
   * <p>
   * Returns the current time, formatted according to format string. The
   * following is quoted from java.text.SimpleDateFormat javadoc
   * </p>
   * <p>
   * <strong>SimpleDateFormat strings:</strong>
   * </p>
   * <p>
   * Letter Date or Time Component Presentation Examples G Era designator Text
   * AD y Year Year 1996; 96 M Month in year Month July; Jul; 07 w Week in year
   * Number 27 W Week in month Number 2 D Day in year Number 189 d Day in month
   * Number 10 F Day of week in month Number 2 E Day in week Text Tuesday; Tue a
   * Am/pm marker Text PM H Hour in day (0-23) Number 0 k Hour in day (1-24)
   * Number 24 K Hour in am/pm (0-11) Number 0 h Hour in am/pm (1-12) Number 12
   * m Minute in hour Number 30 s Second in minute Number 55 S Millisecond
   * Number 978 z Time zone General time zone Pacific Standard Time; PST; GMT-08:00
   * Z Time zone RFC 822 time zone -0800
   * </p>
   * <p>
   * " Literal characters are surrounded by single quotes, e.g. "'Date='". To
   * have single quotes in the output, use two in a row, e.g., "'You''ll'" will
   * be output as "You'll".The maximum number of digits for any field is two,
   * except year, which is four. Text has a minimum of four characters. Number
   * has a minimum number of digits, with shorter numbers zero-padded to this
   * amount. Year is handled specially; that is, If the count of 'y' is 2, the
   * Year will be truncated to 2 digits.
   * </p>
   * <p>
   * If the 'z' specifier is less than four characters, the short text form will
   * be used. 'z'/'zz' is "GMT" + short numeric, 'zzz' is default Java short
   * text, 'zzzz' is default Java long text ("EST" VS "Eastern Standard Time").
   * The 'Z' specifier follows the RFC 822 time zone specification, e.g.
   * "-0800". For parsing, the 'Z' pattern is assumed when the 'z' pattern fails
   * if it is available (this will be indicated in the javadoc where it is
   * available). Still, it is recommended to use 'Z' explicitly. Like numbers,
   * symbolic month names will be zero-padded when less than the minimum number
   * of digits. For instance, April (M=4) will be output as "04" under the
   * pattern "MM".
   * </p>
   * 
   * @param strFormat
   *          The format for the formatted time.
   * @return The current time, formatted according to strFormat.
   */
  public static final String getCurrentTime(String strFormat)
  {
    // A new SimpleDateFormat is built on each call because its instances are not thread safe.
    SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat);
    Timestamp theDate = new Timestamp(System.currentTimeMillis());
    String strTemp = dateFormat.format(theDate);
    return strTemp;
  }
  
  /**
   * Method to convert a Calendar to a string in a specific format.
   * <p>
   * For formatting options, see the SimpleDateFormat class that describes the
   * pattern letters used in this method.
   * 
   * @see #stringToCalendar(String, String)
   * 
   * @return If theCal is null, an empty string is returned. Otherwise, a
   *         string of dates formated according to the format string is
   *         returned
   * @param theCal
   *          Calendar to be converted.
   * @param strFormat
   *          - Format the #theCal according to this pattern.
   */
  public static final String calendarToString(Calendar theCal, String strFormat)
  {
    // The pattern is parsed before the null check, so a bad pattern throws
    // IllegalArgumentException even for a null calendar.
    SimpleDateFormat aDate = new SimpleDateFormat(strFormat);
    Timestamp theDate = TimeFormat.calendarToTimestamp(theCal);
    if (theDate == null) return "";
    String strTemp = aDate.format(theDate);
    return strTemp;
  }


  /**
   * Method to convert a timestamp object into a string in a specific format.
   * <p>
   * For formatting options, see the SimpleDateFormat class that describes the
   * pattern letters used in this method.
   * 
   * @return If theDate is null, an empty string is returned. Otherwise, a
   *         string of the date formated according to the format string is
   *         returned
   * @param theDate
   *          The timestamp to be formatted
   * @param strFormat
   *          - The format the string in which the timestamp is converted.
   */
  public static final String timestampToString(Timestamp theDate,
      String strFormat)
  {
    // As in calendarToString, a bad pattern throws even when theDate is null.
    SimpleDateFormat aDate = new SimpleDateFormat(strFormat);
    if (theDate == null) return "";
    String strTemp = aDate.format(theDate);
    return strTemp;
  }

  /**
   * Formats the calendar date object into a formatted string.
   * 
   * @param date
   *          The calendar object that is to be converted to a string.
   * @return The formatted string.
   */
  public static final String calendarToString(Calendar date)
  {
    // Timestamp.toString gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff, which is the
    // form stringToCalendar(String) tries first.
    return (new Timestamp(date.getTime().getTime())).toString();
  }

  /**
   * Attempts to convert a date string into a Calendar object. The string is
   * first parsed in JDBC timestamp escape format; if that fails, the
   * conversion falls back to the pattern <code>MM/dd/yyyy HH:mm:ss:SSS</code>.
   * If this also fails, null is returned.
   * 
   * @param szDate
   *          The date string to be converted to a calendar object.
   * @return The calendar object if no errors, else, return null
   */
  public static final Calendar stringToCalendar(String szDate)
  {
    if (szDate == null) return null;

    Calendar tempCal = new GregorianCalendar();
    try
    {
      // Timestamp.valueOf accepts only the JDBC escape form and throws IllegalArgumentException
      // otherwise, which sends control to the fallback pattern.
      Timestamp newDate = Timestamp.valueOf(szDate);
      tempCal.setTime(newDate);
    }
    catch (Exception arrayException)
    {
      // Try some other formats.
      SimpleDateFormat aFormat = new SimpleDateFormat("MM/dd/yyyy "
          + "HH:mm:ss:SSS");
      try
      {
        // The fallback formatter is lenient by default, so out-of-range fields roll over; month
        // 13, for example, moves into the next year. Text after the matched pattern is ignored by
        // parse.
        tempCal.setTime(aFormat.parse(szDate));
      }
      catch (java.text.ParseException pe)
      {
        tempCal = null;
      }
    }
    return tempCal;
  }

  /**
   * Returns a calendar object created from the string 'szDate' formatted
   * according to strFormat. If there is an error after the parse, null is
   * returned for the calendar object
   * <p>
   * For formatting options, see the SimpleDateFormat class that describes the
   * pattern letters used in this method.
   * 
   * @param szDate
   *          The date string to be converted to a calendar object.
   * @param strFormat
   *          The string containing the format for the date, which will be used
   *          to format 'szDate' into a calendar object.
   * @return The formatted calendar object, or null if there was an error.
   */
  public static final Calendar stringToCalendar(String szDate, String strFormat)
  {
    if (szDate == null) return null;
    
    Calendar tempCal = new GregorianCalendar();
    SimpleDateFormat aFormat = new SimpleDateFormat(strFormat);
    // Strict parsing makes out-of-range fields fail and return null instead of rolling over. The
    // pattern itself is parsed outside the try, so a bad pattern throws rather than returning
    // null.
    aFormat.setLenient(false);
    try
    {
      tempCal.setTime(aFormat.parse(szDate));
    }
    catch (Exception pe)
    {
      tempCal = null;
    }
    return tempCal;
  }

  /**
   * Produces a format date string in the form of MM/dd/yyyy.
   * 
   * @param strDate
   *          The date string to be formatted.
   * @return The date in the form MM/dd/yyyy
   */
  public static final String formatDateString(String strDate)
  {
    String strDateFormat = "";
    // Either accepted input form is normalized to MM/dd/yyyy. Unparseable or null input gives an
    // empty string.
    Calendar tmpCal = stringToCalendar(strDate);
    if (tmpCal != null)
    {
      strDateFormat = calendarToString(tmpCal, "MM/dd/yyyy");
    }
    return strDateFormat;
  }

  /**
   * Converts a given timestamp object to a calendar object.
   * 
   * @param aStamp
   *          The timestamp object to be converted.
   * @return The calendar object corresponding to 'aStamp'
   */
  public static final Calendar timestampToCalendar(Timestamp aStamp)
  {
    if (aStamp == null) return null;
    // The calendar uses the default time zone and locale.
    Calendar tempCal = new GregorianCalendar();
    tempCal.setTime(aStamp);
    return tempCal;
  }

  /**
   * Converts a Calendar object to a Timestamp object.
   * 
   * @param aDate
   *          The Calendar object to be converted.
   * @return The Timestamp object corresponding to 'aDate'.
   */
  public static final Timestamp calendarToTimestamp(Calendar aDate)
  {
    if (aDate == null) return null;
    return new Timestamp(aDate.getTime().getTime());
  }

  /**
   * Converts a String object to a Timestamp object
   * <p>
   * If there is an exception during this process, null is returned.
   * 
   * @param val
   *          The string object that is to be converted.
   * @return A Timestamp object corresponding to the desired input String.
   * @param format
   *          The format in which the string is to be converted, one of the
   *          format constants of this class.
   */
  public static final Timestamp stringToTimestamp(String val, int format)
  {
    if (val == null) return null;

    Timestamp tm = null;

    // Any format other than the two constants returns null.
    switch (format)
    {
    case MMDDYYYY:
      Calendar tempCal = new GregorianCalendar();
      SimpleDateFormat aFormat = new SimpleDateFormat("MM/dd/yyyy");
      try
      {
        // This path parses leniently, unlike YYYYMMDD below, which goes through the strict
        // stringToCalendar.
        tempCal.setTime(aFormat.parse(val));
      }
      catch (ParseException pe)
      {
        return null;
      }
      tm = calendarToTimestamp(tempCal);
      break;
    case YYYYMMDD:
      // A failed parse gives a null calendar, and calendarToTimestamp turns that into null.
      tm = calendarToTimestamp(stringToCalendar(val, "yyyyMMdd"));
      break;
    }

    return tm;

  }

  /**
   * Converts a character string into a calendar object using the paraemter
   * 'format' to specify what the string format is.
   * <p>
   * For formatting options, see the SimpleDateFormat class that describes the
   * pattern letters used in this method.
   * 
   * @param val
   *          The character string to be converted.
   * @param format
   *          The format if the character string.
   * @return The calendar object that the given character string has been
   *         converted into.
   */
  public static final Calendar stringToCalendar(String val, int format)
  {
    if (val == null) return null;
    Calendar cal = null;
    // Only YYYYMMDD is handled; MMDDYYYY and any other value return null.
    switch (format)
    {
    case YYYYMMDD:
      cal = stringToCalendar(val, "yyyyMMdd");
      break;
    }
    return cal;
  }

  /**
   * Format a date into short format.
   * 
   * @param theDate
   *          The date that is to be converted to a short format.
   * @return The date from 'theDate' that is converted to a short format.
   */
  public static final String getShortDate(Date theDate)
  {
    // Uses a 12-hour clock with an am/pm marker, formatted in the default locale and time zone.
    SimpleDateFormat aDate = new SimpleDateFormat("M/dd/yy h:mm a");
    if (theDate == null) return "";
    String strTemp = aDate.format(theDate);
    return strTemp;
  }
}
