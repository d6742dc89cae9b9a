package blackboard.platform.intl;

import blackboard.base.BbEnum;
import blackboard.base.Money;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.platform.plugin.Version;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

/**
 * BbLocale represents a Blackboard installed locale. This class contains locale information as well as
 * system variables that represent the presentation format of content in different scenarios such as long
 * and short names.  See {@link Name} for array of possible name formats.
 */
public class BbLocale extends BbObject implements Available
{
  public static final DataType DATA_TYPE = new DataType(BbLocale.class);
  public static final String RESOURCE_BUNDLE = "locales";

  private static final int DAYS_INDEX = 0;
  private static final int HOURS_INDEX = 1;
  private static final int MINUTES_INDEX = 2;
  private static final int SECONDS_INDEX = 3;

  private static final long SECOND = 1000L;
  private static final long MINUTE = 1000L * 60L;
  private static final long HOUR = 1000L * 60L * 60L;
  private static final long DAY = 1000L * 60L * 60L * 24L;

  private boolean _bLocaleObjectLoaded = false;

  public BbLocale()
  {
    // The attribute defaults to "en_US" so that a new instance always has a parseable locale code
    // before any setter runs.
    _bbAttributes.setString(BbLocaleDef.LOCALE, "en_US");
    _bbAttributes.setString(BbLocaleDef.NAME, "");
    _bbAttributes.setString(BbLocaleDef.ALIAS, "");
    _bbAttributes.setString(BbLocaleDef.BB_VERSION, "");
    _bbAttributes.setBoolean(BbLocaleDef.IS_COURSE_ENABLED, false);
    _bbAttributes.setBoolean(BbLocaleDef.IS_ORGANIZATION_ENABLED, false);
    _bbAttributes.setBoolean(BbLocaleDef.IS_DEFAULT, false);
    _bbAttributes.setBoolean(BbLocaleDef.IS_EDITABLE, false);
    _bbAttributes.setBoolean(BbLocaleDef.IS_USER_ENABLED, false);
    _bbAttributes.setBoolean(BbLocaleDef.IS_AVAILABLE, false);
    _bbAttributes.setString(BbLocaleDef.LONG_NAME_FORMAT, null);
    _bbAttributes.setString(BbLocaleDef.SHORT_NAME_FORMAT, null);
    _bbAttributes.setString(BbLocaleDef.VENDOR_ID, "");
    _bbAttributes.setString(BbLocaleDef.VENDOR_NAME, "");
    _bbAttributes.setString(BbLocaleDef.VENDOR_URL, "");
    _bbAttributes.setString(BbLocaleDef.VENDOR_DESCRIPTION, "");
    _bbAttributes.setObject(BbLocaleDef.VERSION, new Version(0,0,0));
    _bbAttributes.setBoolean(BbLocaleDef.IS_LEFT_TO_RIGHT, true);

    // The formatters are built eagerly here, but _bLocaleObjectLoaded stays false, so the first
    // getter call still rebuilds them from whatever LOCALE holds at that point.
    Locale locale = this.parseISOCode("en_US");
    _bbAttributes.setObject(BbLocaleDef.LOCALE_OBJECT, locale);
    _bbAttributes.setObject(BbLocaleDef.NUMBER_FORMATTER, NumberFormat.getNumberInstance(locale));
    _bbAttributes.setObject(BbLocaleDef.PERCENTAGE_FORMATTER, NumberFormat.getPercentInstance(locale));
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Locale getLocaleObject()
  {
    // The lazy load covers instances whose LOCALE attribute was filled in directly rather than
    // through setLocale, which would leave the cached Locale and formatters stale.
    if(!_bLocaleObjectLoaded) updateISOLocaleComponents();
    return (Locale)_bbAttributes.getObject(BbLocaleDef.LOCALE_OBJECT);
  }

  /**
   * The Locale and both formatters are always replaced together, so the cached formatters never
   * disagree with the cached Locale.
   */
  private void setLocaleObject(Locale locale)
  {
    _bbAttributes.setObject(BbLocaleDef.LOCALE_OBJECT, locale);
    _bbAttributes.setObject(BbLocaleDef.NUMBER_FORMATTER, NumberFormat.getNumberInstance(locale));
    _bbAttributes.setObject(BbLocaleDef.PERCENTAGE_FORMATTER, NumberFormat.getPercentInstance(locale));
  }

  /**
   * Returns the unlocalized name of this BbLocale, such as {en_US}.
   *
   * @return The unlocalized name.
   */
  public String getPersistentName()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.NAME);
  }

  /**
   * Returns the localized name of this BbLocale, such as English (US).
   *
   * @return The localized name.
   */
  public String getName()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentName());
  }

  /**
   * Sets the name for this BbLocale.
   *
   * @param strName The new name.
   */
  public void setName(String strName)
  {
    _bbAttributes.setString(BbLocaleDef.NAME, strName);
  }

  /**
   * Returns the version of Blackboard that this locale was installed in.
   *
   * @return The version of Blackboard that this locale was installed in.
   */
  public String getBbVersion()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.BB_VERSION);
  }

  /**
   * Sets the version of Blackboard that this locale was installed in.
   *
   * @param strBbVersion The new version.
   */
  public void setBbVersion(String strBbVersion)
  {
    _bbAttributes.setString(BbLocaleDef.BB_VERSION, strBbVersion);
  }

  /**
   * Returns the short name format based on the given Locale.
   *
   * @return Short name format
   */
  public String getShortNameFormat()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.SHORT_NAME_FORMAT);
  }

  /**
   * Sets the short name format based on the given Locale.
   *
   * @param strName Short name format
   */
  public void setShortNameFormat(String strName)
  {
    _bbAttributes.setString(BbLocaleDef.SHORT_NAME_FORMAT, strName);
  }

  /**
   * Returns the long name format based on the given Locale.
   *
   * @return Long name format
   */
  public String getLongNameFormat()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.LONG_NAME_FORMAT);
  }

  /**
   * Sets the long name format based on the given Locale.
   *
   * @param strName Long name format
   */
  public void setLongNameFormat(String strName)
  {
    _bbAttributes.setString(BbLocaleDef.LONG_NAME_FORMAT, strName);
  }

  /**
   * Returns the name of the Locale.
   * @see BbLocaleDef#LOCALE
   */
  public String getLocale()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.LOCALE);
  }

  /**
   * Sets the name of the Locale.
   * @see BbLocaleDef#LOCALE
   */
  public void setLocale(String strLocaleName)
  {
    // The cached Locale and formatters are rebuilt at once, so strLocaleName must already be a
    // valid code of the form language_country, or this throws.
    _bbAttributes.setString(BbLocaleDef.LOCALE, strLocaleName);
    updateISOLocaleComponents();
  }
  
  /**
   * After this runs, the lazy checks in the getters skip reloading until setLocale is called
   * again.
   */
  private void updateISOLocaleComponents()
  {
    Locale locale = parseISOCode(getLocale());
    setLocaleObject(locale);
    _bLocaleObjectLoaded = true;
  }

  /**
   * Returns the unlocalized alias for this BbLocale.
   *
   * @return The unlocalized alias for this BbLocale.
   */
  public String getPersistentAlias()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.ALIAS);
  }

  /**
   * Returns the localized alias for this BbLocale.
   *
   * @return The localized alias for this BbLocale.
   */
  public String getAlias()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentAlias());
  }

  /**
   * Sets the alias for this BbLocale.
   *
   * @param strAlias The new alias.
   */
  public void setAlias(String strAlias)
  {
    _bbAttributes.setString(BbLocaleDef.ALIAS, strAlias);
  }

  /**
   * Returns whether or not this BbLocale is available.
   * @return Whether or not this BbLocale is available.
   */
  @Override
  public boolean getIsAvailable()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_AVAILABLE);
  }

  /**
   * Sets whether or not this BbLocale is available.
   *
   * @param bIsAvailable Whether or not this BbLocale is available.
   */
  @Override
  public void setIsAvailable(boolean bIsAvailable)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_AVAILABLE, bIsAvailable);
  }

  /**
   * Returns whether or not this is the default BbLocale.
   * @return Whether or not this is the default BbLocale.
   */
  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_DEFAULT);
  }

  /**
   * Sets the value of the flag indicating whether or not
   * this is the default BbLocale.
   *
   * @param bIsDefault Whether or not this is the default BbLocale.
   */
  public void setIsDefault(boolean bIsDefault)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_DEFAULT, bIsDefault);
  }

  /**
   * Returns whether or not this BbLocale is left to right
   * @return whether or not this BbLocale is left to right
   */
  public boolean getIsLeftToRight()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_LEFT_TO_RIGHT);
  }

  /**
   * Sets whether or not this BbLocale is left to right
   *
   * @param bIsLeftToRight Whether or not this BbLocale is left to right
   */
  public void setIsLeftToRight(boolean bIsLeftToRight)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_LEFT_TO_RIGHT, bIsLeftToRight);
  }

  /**
   * Returns whether or not this BbLocale is used for course-scoped content.
   *
   * @return Whether or not this BbLocale is used for course-scoped content.
   */
  public boolean getIsCourseEnabled()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_COURSE_ENABLED);
  }

  /**
   * Sets whether or not this BbLocale is used for course-scoped content.
   *
   * @param bIsCourseEnabled Whether or not this BbLocale is used for course-scoped content.
   */
  public void setIsCourseEnabled(boolean bIsCourseEnabled)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_COURSE_ENABLED, bIsCourseEnabled);
  }

  /**
   * Returns whether or not this BbLocale is used for organization-scoped content.
   *
   * @return Whether or not this BbLocale is used for organization-scoped content.
   */
  public boolean getIsOrganizationEnabled()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_ORGANIZATION_ENABLED);
  }

  /**
   * Sets whether or not this BbLocale is used for organization-scoped content.
   *
   * @param bIsOrganizationEnabled Whether or not this BbLocale is used for organization-scoped content.
   */
  public void setIsOrganizationEnabled(boolean bIsOrganizationEnabled)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_ORGANIZATION_ENABLED, bIsOrganizationEnabled);
  }

  /**
   * Returns whether or not this BbLocale is used for user-scoped content.
   *
   * @return Whether or not this BbLocale is used for user-scoped content.
   */
  public boolean getIsUserEnabled()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_USER_ENABLED);
  }

  /**
   * Sets whether or not this BbLocale is used for user-scoped content.
   *
   * @param bIsUserEnabled Whether or not this BbLocale is used for user-scoped content.
   */
  public void setIsUserEnabled(boolean bIsUserEnabled)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_USER_ENABLED, bIsUserEnabled);
  }

  /**
   * This expects at least a language and a country separated by "_". "en_US" gives new
   * Locale("en", "US"), and "no_NO_NY" also sets the variant "NY". A code without "_", such as
   * "en", throws ArrayIndexOutOfBoundsException on codes[1]. Any parts after the third are
   * ignored.
   */
  private Locale parseISOCode(String strLocale)
  {
    String[] codes = strLocale.split("_");

    String language = codes[0];
    String country = codes[1];

    if(codes.length > 2)
    {
      String variant = codes[2];
      return new Locale(language, country, variant);
    }
    else
    {
      return new Locale(language, country);
    }
  }

  /**
   * Get a clone of the Java NumberFormat cached in this BbLocale.
   *
   * @return A formatter for Java decimal and number formats
   */
  public NumberFormat getNumberFormat()
  {
    // The cached formatter is shared and NumberFormat is not thread-safe, so callers get a clone
    // they may reconfigure freely.
    return (NumberFormat)getActualNumberFormat().clone();
  }

  /**
   * Get a clone of the Java NumberFormat cached in this BbLocale.
   *
   * @return A formatter for Java percent formats
   */
  public NumberFormat getPercentFormat()
  {
    return (NumberFormat)getActualPercentFormat().clone();
  }

  /**
   * Get the actual NumberFormat cached in this BbLocale.  Callers of this method should generally
   * limit themselves to the format() method as the returned instance is shared among all callers
   * of this BbLocale.
   *
   * @return A formatter for Java decimal and number formats
   */
  private NumberFormat getActualNumberFormat()
  {
    if(!_bLocaleObjectLoaded) updateISOLocaleComponents();
    return (NumberFormat)_bbAttributes.getObject(BbLocaleDef.NUMBER_FORMATTER);
  }

  /**
   * Get the actual PercentageFormat cached in this BbLocale.  Callers of this method should generally
   * limit themselves to the format() method as the returned instance is shared among all callers
   * of this BbLocale.
   *
   * @return A formatter for Java percent formats
   */
  private NumberFormat getActualPercentFormat()
  {
    if(!_bLocaleObjectLoaded) updateISOLocaleComponents();
    return (NumberFormat)_bbAttributes.getObject(BbLocaleDef.PERCENTAGE_FORMATTER);
  }

  /**
   *
   * A convenience method that locales developers can use for formatting a number.
   * @param num The number to format
   * @return String The localized string representation of the number
   */
  public String formatNumber(double num)
  {
    // This formats with the shared cached instance, without cloning it first.
    return getActualNumberFormat().format(num);
  }

  /**
   * A convenience method that parses a localized number.
   *
   * @param value The localized string to parse
   * @return The double representation of the localized value
   * @throws NumberFormatException If the value is not a number
   */
  public double parseNumber(String value)
    throws NumberFormatException
  {
      try
      {
        // NumberFormat.parse stops at the first character it cannot use, so "12abc" returns 12
        // rather than failing. Only input with no parseable prefix raises the error.
        Number num = getActualNumberFormat().parse(value);
        return num.doubleValue();
      }
      catch (ParseException pe)
      {
         // ParseException is turned into the unchecked NumberFormatException so that callers
         // handle it the same way as Double.parseDouble.
         throw new NumberFormatException(value);
      }

  }

  /**
   * A convenience method that parses a localized number.
   *
   * @param value The localized string to parse
   * @return The float representation of the localized value
   * @throws NumberFormatException If the value is not a number
   */
  public float parseNumberAsFloat(String value)
    throws NumberFormatException
  {
      try
      {
        Number num = getActualNumberFormat().parse(value);
        return num.floatValue();
      }
      catch (ParseException pe)
      {
        throw new NumberFormatException(value);
      }
  }

  /**
   * A convenience method that parses a localized monetary value.
   *
   * @param localizedMoneyAmount The value as a localized string.
   * @param currencyCode 3-character currency code
   * @return the parsed value as a Money object
   * @throws NumberFormatException
   * @see blackboard.base.Money
   */
  public Money parseMoney(String localizedMoneyAmount, String currencyCode) throws NumberFormatException
  {
    // Currency.getInstance throws IllegalArgumentException for an unknown currencyCode.
    return new Money(localizedMoneyAmount, Currency.getInstance(currencyCode), getLocaleObject());
  }

  /**
   * Format a value with a localized currency symbol
   *
   * @param money value in Money format
   * @return The localized currency string
   */
  public String formatMoney(Money money)
  {
    return money.toString(true, getLocaleObject());

  }

  /**
   * Format a value with a localized currency symbol.
   *
   * This uses <code>Currency.getInstance()</code> to find
   * the currency to use.
   *
   * @param value the value to be formatted and displayed as currency
   * @return The localized currency string
   */
  public String formatCurrency(double value)
  {
    Locale locale = getLocaleObject();

    // The currency comes from the locale's country. Currency.getInstance(Locale) throws for a
    // locale without a country and can return null for regions with no currency.
    return new Money(value, Currency.getInstance(locale)).toString(true, locale);
  }

  /**
   * Formats a double as percentage and returns the string.
   *
   * @param percent Value of %100 {to be formatted}.
   * @return A String containing the value formatted.
   */
  public String formatPercent(double percent)
  {
    // A percent formatter multiplies by 100, so 0.25 is formatted as "25%" in en_US.
    return getActualPercentFormat().format(percent);
  }

  /**
   * Formats a date as a string with given format
   *
   * @param date The date to return as a string
   * @return A String containing the date formatted
   */
  public String formatDate(java.util.Date date)
  {
    return formatDate(date, Date.DEFAULT);
  }

  /**
   * Formats a date as a string with given format
   *
   * @param date an object of java.util.Date to format
   * @param dateStyle could be one of FULL, LONG, MEDIUM, and SHORT from BbLocale.Date
   * @return A String containing the date formatted
   */
  public String formatDate(java.util.Date date, Date dateStyle)
  {
    // A new DateFormat is created on every call because DateFormat is not thread-safe and is not
    // cached here.
    DateFormat dateFormat = DateFormat.getDateInstance(dateStyle.getDateStyle(), this.getLocaleObject());
    return dateFormat.format(date);
  }

  /**
   * Formats a time as a localized string.
   *
   * @param time An object of java.util.Date to format
   * @return A String containing the time formatted
   */
  public String formatTime(java.util.Date time)
  {
    return formatTime(time, Time.DEFAULT);
  }

  /**
   * Formats a time as a localized string.
   *
   * @param time An object of java.util.Date to format
   * @param timeStyle FULL, LONG, MEDIUM, and SHORT from BbLocale.Time
   * @return A String containing the time formatted
   */
  public String formatTime(java.util.Date time, Time timeStyle)
  {
    DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle.getTimeStyle(), this.getLocaleObject());
    return dateFormat.format(time);
  }

  /**
   * Formats a date and time as a localized string.
   *
   * @param dateTime an object of java.util.Date to format
   * @return A String containing the date and time formatted
   */
  public String formatDateTime(java.util.Date dateTime)
  {
    return formatDateTime(dateTime, Date.DEFAULT, Time.DEFAULT);
  }

  /**
   * Formats a date and time as a localized string.
   *
   * @param dateTime an object of java.util.Date to format
   * @param dateStyle could be one of FULL, LONG, MEDIUM, and SHORT from BbLocale.Date
   * @param timeStyle could be one of FULL, LONG, MEDIUM, and SHORT from BbLocale.Time
   * @return A String containing the date and time formatted
   */
  public String formatDateTime(java.util.Date dateTime, Date dateStyle, Time timeStyle)
  {
    DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle.getDateStyle(), timeStyle.getTimeStyle(), this.getLocaleObject());
    return dateFormat.format(dateTime);
  }

  /**
   * Formats a duration period (in milliseconds) as a localized string.
   *
   * For example:  3 days, 15 hours, 58 minutes.
   *
   * @param duration the duration in milliseconds
   * @return a localized string representing the duration;
   *         it can represent days, hours, minutes, and seconds.
   */
  public String formatDuration(long duration)
  {
    // Example: 313,080,000 ms is 3 days, 14 hours and 58 minutes, with seconds at 0, so the
    // seconds part is skipped.
    double[] parts = getDuration(duration);
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
    String result = null;

    if(parts[DAYS_INDEX] != 0.0)
    {
      result = appendPart(result, bundle, parts[DAYS_INDEX], "duration.day");
    }
    if(parts[HOURS_INDEX] != 0.0)
    {
      result = appendPart(result, bundle, parts[HOURS_INDEX], "duration.hour");
    }
    if(parts[MINUTES_INDEX] != 0.0)
    {
      result = appendPart(result, bundle, parts[MINUTES_INDEX], "duration.minute");
    }
    // Seconds are always emitted when nothing else was, so a duration of 0 yields "0 seconds"
    // rather than null.
    if(parts[SECONDS_INDEX] != 0.0 || StringUtil.isEmpty(result))
    {
      result = appendPart(result, bundle, parts[SECONDS_INDEX], "duration.second");
    }

    return result;
  }

  /**
   * Append a part of a duration to a base string.
   *
   * @param baseStr Base of the string being appended to
   * @param bundle Resource bundle containing duration resource strings
   * @param part Value of the part to append
   * @param key Resource bundle key for singular string
   * @return The part string (singular or plural), joined to baseStr with a list separator if baseStr is not empty
   */
  private String appendPart(String baseStr, BbResourceBundle bundle, double part, String key)
  {
    // Append 's' to key for all but unity string
    if(part != 1.0) key = key + "s";

    // A part is treated as singular only when it is exactly 1.0. A fractional seconds value such
    // as 1.5 uses the plural key.
    String partText = bundle.getString(key, formatNumber(part));

    if(StringUtil.notEmpty(baseStr))
    {
      return bundle.getString("common.list.separator.comma", baseStr, partText);
    }
    else
    {
      return partText;
    }
  }

  /**
   * Gets the components of a duration in a double array.
   *
   * @param duration in milliseconds
   * @return an array of four values representing days, hours, minutes, and seconds
   */
  private static final double[] getDuration(long duration)
  {
    // The array indices follow DAYS_INDEX through SECONDS_INDEX. Each step receives only the
    // remainder left over by the larger unit before it.
    double[] parts = new double[4];

    duration = setPart(duration, parts, DAYS_INDEX, DAY, true);
    duration = setPart(duration, parts, HOURS_INDEX, HOUR, true);
    duration = setPart(duration, parts, MINUTES_INDEX, MINUTE, true);
    setPart(duration, parts, SECONDS_INDEX, SECOND, false);

    return parts;
  }

  /**
   * Helper method to break a duration period into parts.
   */
  private static long setPart(long duration, double[] parts, int index, long partSize, boolean remainder)
  {
    // Returns the remainder, duration % partSize
    long remainderValue = duration % partSize;

    if(remainder)
    {
      // duration / partSize is long division, so the result is already truncated, and Math.floor
      // has no further effect. For a negative duration, this rounds toward zero.
      parts[index] = Math.floor(duration / partSize);
      return remainderValue;
    }
    else
    {
      // Do not separately handle any remainder for the final (i.e. seconds) part
      parts[index] = (double)duration / (double)partSize;
      return 0L;
    }
  }

  /**
   * Formats the name for the given user according to the style.
   *
   * @param user The user whose name is formatted
   * @param nameStyle The name style to use, specified by one of the ENUM values
   * @return A String representing the formatted name
   * @see Name
   */
  public String formatName(User user, Name nameStyle)
  {
    return formatName(user.getGivenName(), user.getMiddleName(), user.getFamilyName(), user.getTitle(), nameStyle);
  }

  /**
   * Formats name into a normal string
   *
   * @param strGivenName The given Name
   * @param strMiddleName The middle Name
   * @param strFamilyName The last Name
   * @param strTitle The title or honorific
   * @param nameStyle the Name style, one of the Name values
   * @return A String representing the formatted name
   * @see Name
   */
  public String formatName(String strGivenName, String strMiddleName, String strFamilyName, String strTitle,
                           Name nameStyle)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("LocaleSettings");

    // The bundle patterns refer to these by position: 0 is the title, 1 the given name, 2 the
    // middle name, 3 the family name, and 4 the first letter of the given name. The initial is
    // taken only when the given name is not empty, which guards substring against an empty string.
    String[] nameParams = {strTitle, strGivenName, strMiddleName, strFamilyName, StringUtil.notEmpty(strGivenName) ?
                           strGivenName.substring(0, 1) : strGivenName};

    // The styles are compared by reference, which relies on each BbEnum constant being a single
    // shared instance.
    if(nameStyle == Name.LONG)
    {
      return bundle.getString("LOCALE_SETTINGS.LONG", nameParams);
    }
    else if(nameStyle == Name.SHORT)
    {
      return bundle.getString("LOCALE_SETTINGS.SHORT", nameParams);
    }
    else if(nameStyle == Name.SHORT_SURNAME)
    {
      return bundle.getString("LOCALE_SETTINGS.SHORT_SURNAME", nameParams);
    }
    else if(nameStyle == Name.GREETING)
    {
      return bundle.getString("LOCALE_SETTINGS.GREETING", nameParams);
    }
    else if(nameStyle == Name.GIVEN_INITIAL_FAMILY_NAME)
    {
      return bundle.getString("LOCALE_SETTINGS.GIVEN_INITIAL_FAMILY_NAME", nameParams);
    }
    else
    {
      // No specific type defined, join the user's name.
      return TextFormat.join(new String[] {strGivenName, strMiddleName, strFamilyName}, " ");
    }
  }

  /**
   * Formats name into string
   *
   * @param strFamilyName Last name
   * @param strGivenName First name
   * @param column Column type, COLUMN1 or COLUMN2
   * @return A String representing the formatted name
   */
  public String formatNameForNameColumn(String strFamilyName, String strGivenName, NameColumnOrder column)
  {
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("LocaleSettings");

    // Both bundle patterns receive the family name first and the given name second. Only the
    // pattern chosen differs between the columns.
    if(column.equals(NameColumnOrder.COLUMN1))
    {
      return bundle.getString("LOCALE_SETTINGS.NAME.COLUMN.1", strFamilyName, strGivenName);
    }
    else
    {
      return bundle.getString("LOCALE_SETTINGS.NAME.COLUMN.2", strFamilyName, strGivenName);
    }
  }

  /**
   * Sets whether or not this Locale is editable.
   *
   * @param bEditable Whether or not this Locale is editable
   */
  public void setIsEditable(boolean bEditable)
  {
    _bbAttributes.setBoolean(BbLocaleDef.IS_EDITABLE, bEditable);
  }

  /**
   * Returns whether or not this Locale is editable.
   *
   * @return Whether or not this Locale is editable
   */
  public Boolean getIsEditable()
  {
    return _bbAttributes.getSafeBoolean(BbLocaleDef.IS_EDITABLE);
  }

  /**
   * Sets the version of the current Locale.
   *
   * @param version The locale version
   */
  public void setVersion(Version version)
  {
    _bbAttributes.setObject(BbLocaleDef.VERSION, version);
  }

  /**
   * Returns the current Version of the locale.
   *
   * @return The locale version
   */
  public Version getVersion()
  {
    return (Version)_bbAttributes.getObject(BbLocaleDef.VERSION);
  }

  /**
   * Sets the description for the locale vendor.
   *
   * @param vendorDesc The vendor description
   */
  public void setVendorDescription(String vendorDesc)
  {
    _bbAttributes.setString(BbLocaleDef.VENDOR_DESCRIPTION, vendorDesc);
  }

  /**
   * Return the current vendor description.
   *
   * @return The vendor description
   */
  public String getVendorDescription()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.VENDOR_DESCRIPTION);
  }

  /**
   * Sets the URL for the locale vendor.
   *
   * @param vendorUrl The vendor URL
   */
  public void setVendorURL(String vendorUrl)
  {
    _bbAttributes.setString(BbLocaleDef.VENDOR_URL, vendorUrl);
  }

  /**
   * Returns the URL for the current vendor
   *
   * @return The vendor URL
   */
  public String getVendorURL()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.VENDOR_URL);
  }

  /**
   * Sets the name of the locale vendor
   *
   * @param vendorName The vendor name
   */
  public void setVendorName(String vendorName)
  {
    _bbAttributes.setString(BbLocaleDef.VENDOR_NAME, vendorName);
  }

  /**
   * Returns the name of the locale vendor
   *
   * @return The vendor name
   */
  public String getVendorName()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.VENDOR_NAME);
  }

  /**
   * Sets the ID of the locale vendor
   *
   * @param vendorId The vendor ID
   */
  public void setVendorId(String vendorId)
  {
    _bbAttributes.setString(BbLocaleDef.VENDOR_ID, vendorId);
  }

  /**
   * Returns the ID of the current vendor.
   *
   * @return The vendor ID
   */
  public String getVendorId()
  {
    return _bbAttributes.getSafeString(BbLocaleDef.VENDOR_ID);
  }

  /**
   * Defines most common date formatting styles.
   */
  public static final class Date extends BbEnum
  {
    // Encapsulate the java.text.DateFormat constants
    private int _nDateStyle = -1;

    /**
     * Private ctor to prevent class instantiation.
     *
     * @param enumFieldName
     * @param nDateStyle
     */
    private Date(String enumFieldName, int nDateStyle)
    {
      super(enumFieldName);

      _nDateStyle = nDateStyle;
    }

    /**
     * Get the Java supplied date style.
     *
     * @return int value defined by java.text.DateFormat
     */
    public int getDateStyle()
    {
      return _nDateStyle;
    }

    /**
     * Returns all of the Date objects stored by this class.
     *
     * @return all of the Date objects stored by this class.
     */
    public static Date[] getValues()
    {
      return (Date[])BbEnum.getValues(Date.class);
    }

    /**
     * Translates a String in an external format into an internal format.
     *
     * @param externalString An external String representing one of the static Date objects.
     * @return One of the Date objects.
     * @throws java.lang.IllegalArgumentException
     * @see #toExternalString
     */
    public static Date fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Date)BbEnum.fromExternalString(externalString, Date.class);
    }

    /**
     * These numbers must match the java.text.DateFormat style constants FULL, LONG, MEDIUM and
     * SHORT, because they are passed straight to DateFormat.
     */
    public static final Date FULL = new Date("FULL", 0 /* DateFormat.FULL */);
    public static final Date LONG = new Date("LONG", 1 /* DateFormat.LONG */);
    public static final Date MEDIUM = new Date("MEDIUM", 2 /* DateFormat.MEDIUM */);
    public static final Date SHORT = new Date("SHORT", 3 /* DateFormat.SHORT */);
    /**
     * DEFAULT is declared after FULL, because static initializers run in source order and FULL
     * must already exist at this point.
     */
    public static final Date DEFAULT = (Date)defineDefault(FULL);
  }

  /**
   * Defines most common time formatting styles.
   */
  public static final class Time extends BbEnum
  {
    // Encapsulate the java.text.DateFormat constants
    private int _nTimeStyle = -1;

    /**
     * Private ctor to prevent class instantiation.
     *
     * @param enumFieldName
     * @param nTimeStyle
     */
    private Time(String enumFieldName, int nTimeStyle)
    {
      super(enumFieldName);

      _nTimeStyle = nTimeStyle;
    }

    /**
     * Get the Java supplied time style.
     *
     * @return A time style defined by java.text.DateFormat
     */
    public int getTimeStyle()
    {
      return _nTimeStyle;
    }

    /**
     * Returns all of the Time objects stored by this class.
     *
     * @return All of the Time objects stored by this class.
     */
    public static Time[] getValues()
    {
      return (Time[])BbEnum.getValues(Time.class);
    }

    /**
     * Translates a String in an external format into an internal format.
     *
     * @param externalString An external String representing one of the static Time objects.
     * @return One of the Time objects.
     * @throws java.lang.IllegalArgumentException
     * @see #toExternalString
     */
    public static Time fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Time)BbEnum.fromExternalString(externalString, Time.class);
    }

    /**
     * These numbers must match the java.text.DateFormat style constants, because they are passed
     * straight to DateFormat.getTimeInstance.
     */
    public static final Time FULL = new Time("FULL", 0 /* DateFormat.FULL */);
    public static final Time LONG = new Time("LONG", 1 /* DateFormat.LONG */);
    public static final Time MEDIUM = new Time("MEDIUM", 2 /* DateFormat.MEDIUM */);
    public static final Time SHORT = new Time("SHORT", 3 /* DateFormat.SHORT */);
    public static final Time DEFAULT = (Time)defineDefault(FULL);
  }

  /**
   * Defines the name formatting styles.
   */
  public static final class Name extends BbEnum
  {
    private Name(String enumFieldName)
    {
      super(enumFieldName);
    }

    /**
     * Returns the values of this enum.
     *
     * @return The values of this enum.
     */
    public static Name[] getValues()
    {
      return (Name[])BbEnum.getValues(Name.class);
    }

    /**
     * Translates a String in an external format into an internal format.
     *
     * @param externalString An external String representing one of the static Name objects.
     * @return One of the Name objects.
     * @throws java.lang.IllegalArgumentException
     * @see #toExternalString
     */
    public static Name fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Name)BbEnum.fromExternalString(externalString, Name.class);
    }

    public static final Name LONG = new Name("LONG");
    public static final Name SHORT = new Name("SHORT");
    public static final Name SHORT_SURNAME = new Name("SHORT_SURNAME");
    public static final Name GREETING = new Name("GREETING");
    public static final Name GIVEN_INITIAL_FAMILY_NAME = new Name("GIVEN_INITIAL_FAMILY_NAME");
    /**
     * DEFAULT must stay after LONG, because static fields are initialized in source order.
     */
    public static final Name DEFAULT = (Name)defineDefault(LONG);
  }

  public static final class NameColumnOrder
    extends BbEnum
  {
    protected NameColumnOrder(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final NameColumnOrder COLUMN1 = new NameColumnOrder("COLUMN1");
    public static final NameColumnOrder COLUMN2 = new NameColumnOrder("COLUMN2");

    /**
     * DEFAULT must stay after COLUMN1, because static fields are initialized in source order.
     */
    public static final NameColumnOrder DEFAULT = (NameColumnOrder)defineDefault(COLUMN1);
  }
}
