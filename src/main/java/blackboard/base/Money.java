package blackboard.base;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.Locale;

/**
 * This class is used to encapsulate the notion of "money" (i.e. a currency
 * denomination).
 * <p>
 * The internal default storage is by a Long. The Money object stores its own units
 * as cents so while it is internally storing the 100s place it can return to you
 * either the 100s, or the 10s place object if it exists.
 * 
 * </p>
 */
public class Money implements Comparable<Money>
{

  /**
   * Money built without a currency, or with a null one, falls back to this, so two-digit subunits
   * (cents) are the usual case.
   */
  private static final Currency DEFAULT_CURRENCY = Currency.getInstance("USD");

  /**
   * Shared constant; safe to reuse only because no method here changes _subUnits or _currency
   * after construction.
   */
  public static final Money ZERO = new Money(0);

  /**
   * Constructor for Money takes a long
   * 
   * @param subUnits
   *          long to store in money
   */
  public Money(long subUnits)
  {
    this(subUnits, null);
  }

  /**
   * Constructor for Money takes a long and a currency
   * 
   * @param subUnits
   *          long to store in money
   * @param currency
   *          currency that the money represents
   */
  public Money(long subUnits, Currency currency)
  {
    // A null currency is replaced here, so _currency is never null and equals, hashCode and
    // toString can call it directly.
    _currency = currency != null ? currency : DEFAULT_CURRENCY;
    _subUnits = subUnits;
  }

  /**
   * Constructor for Money takes a double
   * 
   * @param units
   *          double to store in cents
   */
  public Money(double units)
  {
    this(units, null);
  }

  /**
   * Constructor for Money takes a double and a currency
   * 
   * @param units
   *          double to store in cents
   * @param currency
   *          currency that the money represents
   */
  public Money(double units, Currency currency)
  {
    _currency = currency != null ? currency : DEFAULT_CURRENCY;
    // The double is scaled by 10^fractionDigits and rounded half up, so 1.005 USD becomes 100 or
    // 101 cents depending on the binary value of the double.
    _subUnits = convertUnitsToSubUnits(units, _currency);
  }

  /**
   * This object is used to store money.
   * <p>
   * The internal default storage is by a Long. The Money object stores its own units
   * so while it is internally storing the 100s place it can return to you
   * either the 100s, or the 10s place object if it exists.
   * 
   * </p>
   * 
   * @param units
   *          String of currency units to convert into cents ("1", "1.00",
   *          "0.01", "01")
   */
  public Money(String units) throws NumberFormatException
  {
    this(units, null);
  }

  /**
   * This object is used to store money.
   * <p>
   * The internal default storage is by a Long. The Money object stores its own units
   * so while it is internally storing the 100s place it can return to you
   * either the 100s, or the 10s place object if it exists.
   * 
   * </p>
   * 
   * @param units
   *          String of currency units to convert into cents ("1", "1.00",
   *          "0.01", "01")
   * @param currency
   *          currency that the money represents
   */
  public Money(String units, Currency currency) throws NumberFormatException
  {
    this(units, currency, Locale.US);
  }

  /**
   * This object is used to store money.
   * <p>
   * The internal default storage is by a Long. The Money object stores its own units
   * so while it is internally storing the 100s place it can return to you
   * either the 100s, or the 10s place object if it exists.
   * 
   * </p>
   * 
   * @param units
   *          String of currency units to convert into cents ("1", "1.00",
   *          "0.01", "01")
   * @param currency
   *          currency that the money represents
   * @param locale
   *          the locale to use when parsing the input string.
   */
  public Money(String units, Currency currency, Locale locale) throws NumberFormatException
  {
    _currency = currency != null ? currency : DEFAULT_CURRENCY;
    
    double val = 0.0;
    // A null or empty string leaves val at 0.0 and yields zero subunits instead of throwing.
    if (StringUtil.notEmpty(units))
    {
      try {
        // First try a currency-formatted parse so input such as "$1,234.56" is accepted in the
        // given locale.
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        nf.setCurrency(_currency);
        // Fraction limits are opened up so parsing keeps every digit given; rounding to subunits
        // happens only in convertUnitsToSubUnits.
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(java.lang.Integer.MAX_VALUE);
        val = nf.parse(units).doubleValue();
      } catch (ParseException pe1) {
        try {
          // Input without a currency symbol, such as "1.00" or "01", fails the currency parse and
          // is retried as a plain number.
          NumberFormat nf = NumberFormat.getInstance(locale);
          val = nf.parse(units).doubleValue();
        } catch (ParseException pe2) {
          LogServiceFactory.getInstance().logWarning("Money value parse failure.", pe2);
          // Only a failure of both parses escapes, and it is rethrown as the unchecked
          // NumberFormatException the constructors declare.
          throw new NumberFormatException(pe2.getMessage());
        }
      }
    }
    // Example: "12.345" in USD gives val 12.345, times 100 is 1234.5, rounded half up to 1235
    // cents.
    _subUnits = convertUnitsToSubUnits(val, _currency);
  }

  private long _subUnits = 0L;
  private Currency _currency = null;

  /**
   * Used to add the passed in Money to this Money.
   * 
   * @param money
   *          object containing the number to add to this object.
   * @return Money with the value of this money + passed in money. This method
   *         returns a new Money object and DOES NOT change this money object.
   */
  public Money add(Money money)
  {
    // The result is built with this money's currency; no overflow check is made on the long sum.
    return new Money(_subUnits + money._subUnits, _currency);
  }

  /**
   * Subtracts the value of a passed in money from this money.
   * 
   * @param money
   *          object containing the value to subtract from this money.
   * @return Money with the value of this money - passed in money. This method
   *         returns a new Money object and DOES NOT change this money object.
   */
  public Money subtract(Money money)
  {
    // As with add, the result carries this money's currency.
    return new Money(_subUnits - money._subUnits, _currency);
  }

  /**
   * Used to multiply this money with the passed in value.
   * 
   * @param nValue
   *          value to multiply this money by.
   * @return Money with the value of this money * passed in value. This method
   *         returns a new Money object and DOES NOT change this money object.
   */
  public Money multiply(int nValue)
  {
    // The long product can overflow silently for very large values.
    return new Money(_subUnits * nValue, _currency);
  }

  /**
   * Get the current number of subunits stored in this object.
   * 
   * @return subunits in money object
   */
  public long getSubUnits()
  {
    return _subUnits;
  }

  /**
   * @deprecated
   * Use {@link #getSubUnits()} instead.
   * <p>
   * The internal default storage is by a Long. The Money object stores its own units
   * in subunits, of 100 (a penny).
   * </p>
   * <p>
   * Get the current number of units in this object, returned as a double.
   * 
   * </p>
   * 
   * @return units in money object
   */
  @Deprecated
  public double getUnits()
  {
    // Rounded to the currency's fraction digits before conversion, so the double carries no extra
    // digits.
    return convertSubUnitsToUnits(_subUnits, _currency);
  }
  
  /**
   * @return
   *          the currency that this money represents
   */
  public Currency getCurrency() 
  {
    return _currency;
  }

  /**
   * Produces a display friendly representation of this objects state.
   * 
   * @return Returns the value of the number in units with the currency's
   *         default number of fraction digits
   */
  public String toString()
  {
    return toString(true);
  }

  /**
   * Produces a display friendly representation of this objects state.
   * 
   * @param bIncludeFormatting
   *          true if the resulting string should be formatted.
   *          true adds the currency, thousands separators and
   *          fractional digits. Defaults to true.
   * @return Returns the value of the number in units with the currency's
   *         default number of fraction digits.
   */
  public String toString(boolean bIncludeFormatting)
  {
    return toString(bIncludeFormatting , Locale.US);
  }
  
  /**
   * Produces a display friendly representation of this objects state
   * 
   * @param bIncludeFormatting
   *          true if the resulting string should be formatted.
   *          true adds the currency, thousands separators and
   *          fractional digits. Defaults to true.
   * @param locale
   *          the current locale.
   * @return Returns the value of the number in units with the currency's
   *         default number of fraction digits.
   */  
  public String toString(boolean bIncludeFormatting, Locale locale)
  {
    NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
    nf.setCurrency(_currency);
    // Min and max are both pinned so, for USD, 5 cents prints as "0.05" and not "0.050" or ".05".
    nf.setMinimumFractionDigits(_currency.getDefaultFractionDigits());
    nf.setMaximumFractionDigits(_currency.getDefaultFractionDigits());
    // Unformatted output keeps the locale's decimal separator but drops the symbol and grouping,
    // for example "1234.56" instead of "$1,234.56".
    if(!bIncludeFormatting)
    {
      if(nf instanceof DecimalFormat)
      {
        DecimalFormat df = (DecimalFormat)nf;
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        // Blank out only the currency symbol so the locale's separators are kept.
        symbols.setCurrencySymbol("");
        df.setDecimalFormatSymbols(symbols);
        df.setGroupingUsed(false);
      }
      else
      {
        // Fallback for formats that are not a DecimalFormat
        nf = NumberFormat.getInstance(locale);
        nf.setMinimumFractionDigits(_currency.getDefaultFractionDigits());
        nf.setMaximumFractionDigits(_currency.getDefaultFractionDigits());
        nf.setGroupingUsed(false);
      }
    }
    
    // trim removes spacing the pattern may leave around the emptied currency symbol.
    return nf.format(convertSubUnitsToUnits(_subUnits, _currency)).trim();
  }

  /**
   * Compares another object to this object. Returns true if the other object
   * is a Money with the same value and currency.<br>
   * <br>
   * See {@link java.lang# Object's equals} method.
   * 
   * @param obj
   *          The object to compare to this object
   * @return True if objects are equivalent, false otherwise
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof Money)
    {
      Money money = (Money) obj;
      // Equality needs both amount and currency to match, unlike compareTo.
      return money._subUnits == _subUnits && money._currency.equals(_currency);
    }

    return false;
  }

  /**
   * Produces a hash code for this object for use in hash structures.
   * <br><br>
   * See {@link java.lang# Object's hashCode} method.
   * 
   * @return A hash code for this object for use in hash structures
   */
  public int hashCode()
  {
    // Hashes code and amount together, for example "USD1234", so it stays consistent with equals.
    return (_currency.getCurrencyCode() + _subUnits).hashCode();
  }

  /**
   * Compares this object with the specified object for order. Returns a
   * negative integer, zero, or a positive integer as this object is less
   * than, equal to, or greater than the specified object.
   * <br>
   * <br>
   * See {@link java.lang# Comparable's compareTo} method.
   * 
   * @param money
   *          Money to compare this money to
   * @return negative integer, zero, or a positive integer as this object is
   *         less than, equal to, or greater than the specified object.
   */
  public int compareTo(Money money)
  {
    // Orders by subunits only and ignores currency, so two amounts in different currencies can
    // compare as 0 while equals is false.
    return Long.valueOf(_subUnits).compareTo(Long.valueOf(money._subUnits));
  }
  
  private static long convertUnitsToSubUnits(double units, Currency currency)
  {
    BigDecimal multiplier = new BigDecimal(units);
    // Factor is 10^fractionDigits: 100 for two-digit currencies, 1 for currencies with none.
    BigDecimal multiplicand = new BigDecimal(getConversionFactor(currency));
    BigDecimal product = multiplier.multiply(multiplicand);
    // Rounds half up to a whole subunit; longValue truncates silently if the product exceeds the
    // long range.
    return product.setScale(0, RoundingMode.HALF_UP).longValue();
  }

  private static double convertSubUnitsToUnits(long subUnits, Currency currency)
  {
    BigDecimal dividend = new BigDecimal(subUnits);
    BigDecimal divisor = new BigDecimal(getConversionFactor(currency));
    // Scale equals the currency's fraction digits, so 1235 cents divided by 100 gives exactly
    // 12.35 before the double conversion.
    BigDecimal quotient = dividend.divide(divisor, currency.getDefaultFractionDigits(), RoundingMode.HALF_UP);
    return quotient.doubleValue();
  }
  
  private static double getConversionFactor(Currency currency)
  {
    return Math.pow(10, currency.getDefaultFractionDigits());
  }
}
