package blackboard.persist;

import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * This enum represents a list of operators that can be used to "search" on
 * columns of search criteria.  This is used for operators for search bars, but
 * could be generally applicable elsewhere.
 */
public enum SearchOperator
{
  /**
   * The boolean is what requiresInput() returns: only IsNull, IsNotNull and NotBlank pass false,
   * and buildCriteria never reads the values for those three.
   */
  GreaterThan("searchoperator.greaterthan", true),
  LessThan("searchoperator.lessthan", true),
  Equals("searchoperator.equals", true),
  NotEquals("searchoperator.notequals", true),
  Contains("searchoperator.contains", true),
  NotContains("searchoperator.notcontains", true),
  StartsWith("searchoperator.startswith", true),
  Like("searchoperator.like", true),
  Between("searchoperator.between", true),
  In("searchoperator.in", true),
  IsNull("searchoperator.isnull", false),
  IsNotNull("searchoperator.isnotnull", false),
  NotBlank("searchoperator.notblank", false);

  private final String _labelBundleKey;
  private final boolean _requiresInput;

  // This is private (but required a bundle key)
  private SearchOperator(String label, boolean requiresInput)
  {
    _labelBundleKey = label;
    _requiresInput = requiresInput;
  }

  /**
   * The label is looked up in the "common" bundle on every call rather than held, using the key
   * given to the constant.
   */
  public String getLabel()
  {
    return LocalizationUtil.getBundleString("common", _labelBundleKey);
  }

  /**
   * Returns a list of default operators to be used when building a list of operator options to show in
   * the search bar.
   * @return the list of operators
   */
  public static List<SearchOperator> getDefaultSearchBarOperators()
  {
    // A new list is built on each call, so callers may change it freely; entries appear in the
    // order they are added here.
    List<SearchOperator> defaults = new ArrayList<>();
    defaults.add(Contains);
    defaults.add(Equals);
    defaults.add(StartsWith);
    defaults.add(NotBlank);
    return defaults;

  }

  /**
   * for string and clob columns, add wildcards to the text before searching
   * @param in the input string
   * @return the modifed string
   */
  public String formatValue(String in)
  {
    // Only the LIKE-style operators get wildcards. For example, "abc" becomes "abc%" for Like and
    // StartsWith, and "%abc%" for Contains and NotContains. Every other operator returns the input
    // unchanged, including null.
    switch(this)
    {
      case Like:
      case StartsWith:
        return in + "%";
      case Contains:
      case NotContains:
        return "%" + in + "%";
      case Equals:
      case NotEquals:
      case LessThan:
      case GreaterThan:
      default:
        return in;
    }
  }

  /**
   * returns true if this is a text operator
   * @return true if this is a text operator
   */
  public boolean textOperator()
  {
    // Between and In are the only operators outside this set.
    switch(this)
    {
      case Like:
      case StartsWith:
      case Contains:
      case NotContains:
      case NotBlank:
      case IsNull:
      case IsNotNull:
      case Equals:
      case NotEquals:
      case LessThan:
      case GreaterThan:
        return true;
      default:
        return false;
    }
  }

  /**
   * returns true if this is a clob operator
   * @return true if this is a clob operator
   */
  public boolean clobOperator()
  {
    // Equals and NotEquals are left out here, although buildCriteria can still run them on a CLOB
    // through like().
    switch(this)
    {
      case Like:
      case StartsWith:
      case Contains:
      case NotContains:
      case NotBlank:
      case IsNull:
      case IsNotNull:
        return true;
      default:
        return false;
    }
  }

  /**
   * returns true if this is a date operator
   * @return true if this is a date operator
   */
  public boolean dateOperator()
  {
    switch(this)
    {
      case IsNull:
      case IsNotNull:
      case Equals:
      case NotEquals:
      case LessThan:
      case GreaterThan:
        return true;
      default:
        return false;
    }
  }

    /**
   * returns true if this is a boolean operator
   * @return true if this is a boolean operator
   */
  public boolean booleanOperator()
  {
    switch(this)
    {
      case IsNull:
      case IsNotNull:
      case Equals:
      case NotEquals:
        return true;
      default:
        return false;
    }
  }

  /**
   * returns true if this is a numeric operator
   * @return true if this is a numeric operator
   */
  public boolean numericOperator()
  {
    switch(this)
    {
      case IsNull:
      case IsNotNull:
      case Equals:
      case NotEquals:
      case LessThan:
      case GreaterThan:
        return true;
      default:
        return false;
    }
  }


  /**
   * Returns the criterion that is built by this operator.
   *
   * @param builder the criteria builder
   * @param name the field name
   * @param values the list of values
   * @return a new criterion
   */
  public Criterion buildCriteria(CriterionBuilder builder, String name, Object... values)
  {
    return buildCriteria(builder, name, false, values);
  }

  /**
   * Returns the criterion that is built by this operator.
   *
   * @param builder the criteria builder
   * @param name the field name
   * @param onClob whether the field is a CLOB column
   * @param values the list of values
   * @return a new criterion
   */
  public Criterion buildCriteria(CriterionBuilder builder, String name, boolean onClob, Object... values)
  {
    // Operators that need input read values[0], and Between also reads values[1]. Too few values
    // throws ArrayIndexOutOfBoundsException. The LIKE branches cast values[0] to String, so other
    // types throw ClassCastException.
    switch(this)
    {
      case Like:
      case StartsWith:
      case Contains:
        return builder.like(name, formatValue((String) values[0]), true, onClob);
      case NotContains:
        Criterion e = builder.like(name, formatValue((String) values[0]), true, onClob);
        return builder.not(e);
      case IsNull:
        return builder.isNull(name);
      case NotBlank:
        if (onClob){
            return builder.clobIsNotNull(name);
        }
        Criterion c = builder.isNotNull(name);
        // A non-CLOB value counts as blank when it is null or exactly one space.
        Criterion d = builder.notEqual(name, " ");
        return builder.and(c, d);
      case IsNotNull:
        return builder.isNotNull(name);
      case NotEquals:
      case Equals:
        Criterion equals;
        // CLOB fields need a like() function in order to work properly.
        if (onClob)
        {
          // No wildcards are added here, so this matches the whole text as given.
          equals = builder.like(name, (String) values[0], true, onClob);
        }
        else
        {
          equals = builder.equal(name, values[0]);
        }
        if (SearchOperator.NotEquals == this)
        {
          return builder.not(equals);
        }
        return equals;

      case GreaterThan:
        return builder.greaterThan(name, values[0]);
      case LessThan:
        return builder.lessThan(name, values[0]);
      case Between:
        return builder.between(name, values[0], values[1]);
      case In:
        // The whole varargs array is passed, so every value becomes an IN member.
        return builder.in(name, values);
      default:
        // Every current constant has a case, so this is reached only if a constant is added
        // without one.
        throw new RuntimeException("Unrecognized SearchOperator.");
    }
  }

  public boolean requiresInput()
  {
    return _requiresInput;
  }
}
