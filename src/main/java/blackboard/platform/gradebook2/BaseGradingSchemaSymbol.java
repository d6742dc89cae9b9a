package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;

/**
 * A symbol in marks translator defines the relationship between a symbol ('A-', 'F', '97-98', etc.) and
 * score/percentage/grade.
 * 
 * 
 */
public class BaseGradingSchemaSymbol extends AbstractIdentifiable
{
  /** Symbol of score - ('A-', 'F', '97-98', etc.) */
  @Column(value = "symbol", multiByte = true)
  private String _symbol;

  /**
   * Percentage value corresponding to the symbol, or absolute grade value if this translation is for a score
   */
  @Column(value = "absolute_translation")
  private Double _absoluteTranslation;

  /** Lower bound of symbol range */
  @Column(value = "lower_bound")
  private Double _lowerBound;

  /** Upper bound of symbol range */
  @Column(value = "upper_bound")
  private Double _upperBound;

  /**
   * @return Returns the absolute translation; throws if it is not set.
   */
  public double getAbsoluteTranslation()
  {
    // An unset value throws IllegalAccessError, an Error rather than an exception. Callers must
    // set it before reading, since an ordinary catch of Exception will not catch this.
    if (_absoluteTranslation == null)
      throw new IllegalAccessError();

    return _absoluteTranslation.doubleValue();
  }

  /**
   * Get localized value from DB from the given user's locale
   */
  public String getDisplayAbsoluteTranslation()
  {
    if (_absoluteTranslation == null)
      throw new IllegalAccessError();

    // Formatting follows the current user's locale, so the same stored value can display
    // differently from one user to another.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();

    return locale.formatNumber(_absoluteTranslation);
  }

  /**
   * @param translation
   *          The absolute translation to set.
   */
  public void setAbsoluteTranslation(double translation)
  {
    _absoluteTranslation = Double.valueOf(translation);
  }

  /**
   * Set localized value for DB from the given user's locale
   * 
   * @param translation
   */
  public void setDisplayAbsoluteTranslation(String translation)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();

    // This parses in the current user's locale. A string formatted in a different locale can give
    // a different number.
    _absoluteTranslation = locale.parseNumber(translation);
  }

  /**
   * @return Returns the lowerBound.
   */
  public double getLowerBound()
  {
    // Bounds are compared inclusively in TABULAR.getSchemaValue, where a null bound throws this
    // error during grade lookup.
    if (_lowerBound == null)
      throw new IllegalAccessError();

    return _lowerBound.doubleValue();
  }

  /**
   * Get localized value from DB from the given user's locale
   */
  public String getDisplayLowerBound()
  {
    if (_lowerBound == null)
      throw new IllegalAccessError();

    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatNumber(_lowerBound);
  }

  /**
   * @param bound
   *          The lowerBound to set.
   */
  public void setLowerBound(double bound)
  {
    _lowerBound = Double.valueOf(bound);
  }

  /**
   * Set localized value for DB from the given user's locale
   * 
   * @param bound
   */
  public void setDisplayLowerBound(String bound)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    // The same locale rule as setDisplayAbsoluteTranslation applies to both bound setters.
    _lowerBound = locale.parseNumber(bound);
  }

  /**
   * @return Returns the symbol.
   */
  @Length(max = 32, message = "grading.schema.validation.symbol.length")
  public String getSymbol()
  {
    return _symbol;
  }

  /**
   * @param symbol
   *          The symbol to set.
   */
  public void setSymbol(String symbol)
  {
    _symbol = symbol;
  }

  /**
   * @return Returns the upperBound.
   */
  public double getUpperBound()
  {
    if (_upperBound == null)
      throw new IllegalAccessError();

    return _upperBound.doubleValue();
  }

  /**
   * @param bound
   *          The upperBound to set.
   */
  public void setUpperBound(double bound)
  {
    _upperBound = Double.valueOf(bound);;
  }

  /**
   * Set localized value for DB from the given user's locale
   * 
   * @param bound
   */
  public void setDisplayUpperBound(String bound)
  {
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    _upperBound = locale.parseNumber(bound);
  }

  /**
   * Get localized value from DB from the given user's locale
   */
  public String getDisplayUpperBound()
  {
    if (_upperBound == null)
      throw new IllegalAccessError();
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatNumber(_upperBound);
  }

  /**
     * @return the string representation of this grade schema symbol's Id
     */
    public String getExternalId()
    {
      // This uses the Id from AbstractIdentifiable.
      return getId().toExternalString();
    }
}
