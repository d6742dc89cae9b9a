package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.List;

/**
 * Grading scheme for schedules that defines grading symbols and value.
 * 
 */
@Table("gradebook_translator")
public class BaseGradingSchema extends AbstractIdentifiable
{
  /**
   * Grading schme type determines the value and how it is viewed
   */
  @EnumValueMapping(values={"P", "S", "T", "X", "C"})
  public enum Type
  {
    PERCENT("P", "Percentage.title")
    {
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, maxCalSum, symbols, LocaleManagerFactory.getInstance().getLocale());
      }
      
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        // A zero maximum would divide by zero, so it yields an empty string, just as a missing
        // score does.
        if (score == null || maxCalSum == 0.0)
          return "";
        
        // percentage calculation
        double percent = Rounder.round5(score) / maxCalSum * 100;
        
        // round to 2 decimal places
        percent = Rounder.round(percent);
      
        // localize to bbLocale
        return String.format(bbLocale.getLocaleObject(), "%.2f", percent)+"%";
      }

      // Inverse of getSchemaValue. It turns a percentage string back into an absolute score, so
      // "75" with a maximum of 60 gives 45.0.
      public Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        // A null value or a zero maximum gives null, not 0.
        if (value == null || maxCalSum == 0.0)
          return null;
        
        // Handle case where % typed with value
        value = value.replace("%", "");
        
        // localize to bbLocale
        try
        {
          // Parsing uses the current user's locale, not a caller-supplied one. Text formatted in a
          // different locale may parse wrongly or fail.
          Double percent = (LocaleManagerFactory.getInstance().getLocale().parseNumber(value) * maxCalSum) / 100;
          return percent;
        }
        catch(NumberFormatException e)
        {
          // Unparseable input gives null, so the caller can tell it apart from a score of zero.
          return null;
        }
      }

    },
    SCORE("S", "Score.title")
    {
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        return getSchemaValue(score, maxCalSum, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        if (score == null)
          return "";

        // localize to bbLocale
        return String.format(bbLocale.getLocaleObject(), "%.2f", score);
      }

      // The value is returned as parsed, and maxCalSum and symbols are ignored.
      public Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        try
        {
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch(NumberFormatException e)
        {
          return null;
        }
      }
    },
    TABULAR("T", "Letter.title")
    {
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        return this.getSchemaValue(score, maxCalSum, symbols, LocaleManagerFactory.getInstance().getLocale());
      }
      
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        // The same guard as PERCENT, so no symbol lookup happens without a score and a nonzero
        // maximum.
        if (score == null || maxCalSum == 0.0)
          return "";
        
        // localize to bbLocale
        String value = String.format(bbLocale.getLocaleObject(), "%.2f", score);
                
        // get the percentage
        double percentValue = Rounder.round5(score) / maxCalSum * 100;
        
        // round to 2 decimal places
        percentValue = Rounder.round(percentValue);
        
        // Symbols are checked in list order, and both bounds are inclusive. A percentage strictly
        // below a symbol's upper bound returns that symbol at once. One that equals the upper
        // bound is kept, and the loop goes on, so a later symbol whose lower bound equals it wins.
        // For example, with 80 to 90 listed before 90 to 100, a score of 90 maps to the second
        // symbol.
        for (GradingSchemaSymbol symbol : symbols)
        {
          if (percentValue < symbol.getLowerBound() || percentValue > symbol.getUpperBound())
            continue;
          
          // Ensure that when two bounds are equal, the last one returns
          if (percentValue < symbol.getUpperBound())
            return symbol.getSymbol();
          // This is reached only when the percentage equals this symbol's upper bound. If no later
          // symbol matches, this symbol is returned after the loop.
          value = symbol.getSymbol();
        }
        // When no symbol's range holds the percentage, the formatted numeric score is returned
        // instead of a symbol.
        return value;
      }

      // A numeric string is taken as an absolute score, not a percentage. Only non-numeric text is
      // matched against the symbols.
      public Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        if (value == null || maxCalSum == 0.0)
          return null;
        
        try
        {
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch(NumberFormatException e)
        {
          for (GradingSchemaSymbol symbol : symbols)
          {
            // The match is exact and case-sensitive, and the first matching symbol wins. Its
            // absolute translation is read as a percentage of the maximum: 85 with a maximum of
            // 200 gives 170.
            if (symbol.getSymbol().equals(value))
              return (symbol.getAbsoluteTranslation() * maxCalSum) / 100;
          }
          // Text that is neither a number nor a known symbol gives null.
          return null;
        }
      }
    },
    TEXT("X", "Text.title")
    {
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        return this.getSchemaValue(score, maxCalSum, symbols, LocaleManagerFactory.getInstance().getLocale());
      }

      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        if (score == null)
          return "";

        // localize to bbLocale
        return String.format(bbLocale.getLocaleObject(), "%.2f", score);
      }

      public Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        try
        {
          return LocaleManagerFactory.getInstance().getLocale().parseNumber(value);
        }
        catch(NumberFormatException e)
        {
          // Unlike the other types, text that does not parse scores 0 instead of null.
          return Double.valueOf(0);
        }
      }

    },
    COMPLETE("C", "Complete/Incomplete.title")
    {
      // Any non-null score, including 0, shows as complete. A null score shows as empty. The
      // locale argument plays no part.
      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        BundleManager bundleMgr = null;
        try
        {
          bundleMgr = BundleManagerFactory.getInstance();
        }
        catch(Exception e)
        {
          // The cause is not attached to this exception, so the original failure is lost.
          throw new IllegalStateException("Error looking up BundleManager Service");
        }
        BbResourceBundle bundle = bundleMgr.getBundle("gradebook2");

        if (score != null)
          return bundle.getString("gradebook.complete");
        return "";
      }

      public String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale)
      {
        return getSchemaValue(score, maxCalSum, symbols);
      }

      public Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols)
      {
        // A completion mark holds no numeric value, so callers must not call getScore on this
        // type.
        throw new UnsupportedOperationException("Complete value cannot be mapped to a score");
      }
    };

    // SCORE is the type used when none is chosen.
    public static final Type DEFAULT = SCORE;

    // The unique identifier for serialization (shorter than the enum name).
    private final String _shortName;

    // Bundle key for the display value, e.g., "Score.title".
    private final String _title;

    /**
     * Creates an instance with the specified short name and title.
     * 
     */
    private Type(String shortName, String title)
    {
      _shortName = shortName;
      _title = title;
    }

    /**
     * Gets the unique identifier for serialization.
     * 
     * @return the unique short name
     */
    public String getShortName()
    {
      return _shortName;
    }

    /**
     * Gets the title (bundle key) to be used for displaying this type.
     * 
     * @return the title to be used for displaying this type
     */
    public String getTitle()
    {
      return _title;
    }

    /**
     * Gets the type instance that has the specified short name. 
     * 
     * @param shortName the short name
     * @return the type instance that has the specified short name
     */
    public static Type fromShortName(String shortName)
    {
      // The lookup is a linear scan over the few types and is case-sensitive. An unknown or null
      // short name returns null.
      for (Type type : Type.values())
      {
        if (type.getShortName().equals(shortName))
          return type;
      }
      // Return null if there is no type for the given short name.
      return null;
    }

    /**
     * Gets the type instance that has the specified title. 
     * 
     * @param title the title
     * @return the type instance that has the specified title
     */
    public static Type fromTitle(String title)
    {
      // This matches the bundle key, such as "Letter.title", not the localized text.
      for (Type type : Type.values())
      {
        if (type.getTitle().equals(title))
          return type;
      }
      // Return null if there is no type for the given title.
      return null;
    }    

    /**
     * Gets the schema value for the score, and returns a value formatted using the user's preferred locale.
     * 
     * @param score the score value
     * @param maxCalSum the maximum possible score for the grading schedule
     * @param symbols the symbols for this grade scheme
     * @return the schema value for the score as a string comprised of numbers formatted using the user's preferred locale
     */
    public abstract String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols);
    
    /**
     * Gets the schema value for the score, and returns a value formatted using the given locale.
     * 
     * @param score the score value
     * @param maxCalSum the maximum possible score for the grading schedule
     * @param symbols the symbols for this grade scheme
     * @param bbLocale the locale in which the schema value will be formatted
     * @return the schema value for the score as a string comprised of numbers formatted using the given locale
     */
    public abstract String getSchemaValue(Double score, double maxCalSum, List<GradingSchemaSymbol> symbols, BbLocale bbLocale);
    
    /**
     * Does the inverse operation of getSchemaValue. Will parse the number in the user's preferred locale format.
     * 
     * @param value the schema value as a string comprised of numbers formatted using the user's preferred locale
     * @param maxCalSum the maximum possible score for the grading schedule
     * @param symbols the symbols for the grade scheme
     * @return the score value
     */
    public abstract Double getScore(String value, double maxCalSum, List<GradingSchemaSymbol> symbols);
  }

  /** The unique identifier for this grading schema's pk1 Id. */
  @Column(value = "pk1")
  @PrimaryKey
  private Id _gradingSchemaPk1Id;

  /** The title for the schema */
  @Column(value = "title", multiByte = true)
  private String _title;

  /** The type of schema */
  @Column(value = "scale_type")
  private Type _scaleType;
  
  /** If it is tabular */
  @Column(value = "table_ind")
  private boolean  _tabular = true;
  
  /** If it is percentage*/
  @Column(value = "percentage_ind")
  private Boolean  _percentage = false;
  
  /** If it is numeric */
  @Column(value = "numeric_ind")
  private Boolean  _numeric = true;
  
  public Id getGradingSchemaId()
  {
    return _gradingSchemaPk1Id;
  }
  
  public void setGradingSchemaId(Id schemaId)
  {
    _gradingSchemaPk1Id = schemaId;
  }
  
  public Type getScaleType()
  {
    return _scaleType;
  }

  public void setScaleType(Type type)
  {
    _scaleType = type;
  }

  /**
   * @return The title for the schema
   */
  @Length(max = 64,
      message = "grading.schema.validation.title.length")
  @NotNull(
      message = "grading.schema.validation.title.not.null", bundle="gradebook2")
  public String getTitle()
  {
    return _title;
  }

  public String getLocalizedTitle()
  {
    // Titles that are bundle keys are translated. getStringWithDefault is used so that a custom
    // title with no bundle entry can still be shown.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("gradebook2");
    return bundle.getStringWithDefault(getTitle());
  }
  
  /**
   * @param title
   *          title to be set
   */
  public void setTitle(String title)
  {
    _title = title;
  }
  
  /**
   * @return the string representation of this grade schema's Id
   */
  public String getExternalId()
  {
    // This uses the Id from AbstractIdentifiable, not _gradingSchemaPk1Id.
    return getId().toExternalString();
  }

  /**
   * @return the tabular
   */
  public boolean isTabular()
  {
    return _tabular;
  }

  /**
   * @param tabular the tabular to set
   */
  public void setTabular(boolean tabular)
  {
    _tabular = tabular;
  }

  /**
   * @return the percentage
   */
  public boolean isPercentage()
  {
    // _percentage is a Boolean. If it has been set to null, for example by loading from the
    // database, auto-unboxing here throws NullPointerException.
    return _percentage;
  }

  /**
   * @param percentage the percentage to set
   */
  public void setPercentage(boolean percentage)
  {
    _percentage = percentage;
  }

  /**
   * @return the numeric
   */
  public boolean isNumeric()
  {
    // The same unboxing applies here as for _percentage.
    return _numeric;
  }

  /**
   * @param numeric the numeric to set
   */
  public void setNumeric(boolean numeric)
  {
    _numeric = numeric;
  }
  
}
