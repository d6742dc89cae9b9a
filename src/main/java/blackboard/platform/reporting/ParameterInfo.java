package blackboard.platform.reporting;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Currency;
import java.util.Date;

/**
 * This contains information about a report parameter.
 */
public class ParameterInfo
{
  /**
   * Constructor
   */
  public ParameterInfo()
  {
  }

  /**
   * Returns the parameter name.  The names must be unique within the report.
   *
   * @return The name, which must be unique within the report.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the name to identify the parameter.
   *
   * @param name The short unique name of the parameter.
   */
  public void setName(String name)
  {
    // Uniqueness within the report is not checked here.
    _name = name;
  }

  /**
   * Returns the description of the parameter.
   *
   * @return The description.
   */
  public String getDescription()
  {
    return _description;
  }

  /**
   * Sets the description to provide information.
   *
   * @param desc The description.
   */
  public void setDescription(String desc)
  {
    _description = desc;
  }

  /**
   * Returns the text that will serve as the prompt/label.
   *
   * @return The prompt text.
   */
  public String getPromptText()
  {
    return _promptText;
  }

  /**
   * Sets the text to use as a prompt text/label.
   *
   * @param promptText The prompt text/label.
   */
  public void setPromptText(String promptText)
  {
    _promptText = promptText;
  }

  /**
   * Returns the type of the parameter.  This must be a supported type.
   *
   * @return The type.
   */
  public Type getType()
  {
    return _type;
  }

  /**
   * Sets the type for the parameter.  Define the type based on the values to be used.
   *
   * @param type The parameter type.
   */
  public void setType(Type type)
  {
    // Null is accepted. getType then returns null instead of the String default.
    _type = type;
  }

  /**
   * Gets the minimum value allowed for the parameter.  If null, then there is no restriction.
   * The value must be of the parameter's type.
   * 
   * @return The minimum value if there is one or null.
   */
  public String getMinValue()
  {
    return _minValue;
  }

  /**
   * Sets the minimum value for the parameter.  The value must match the type defined for the
   * parameter or be empty.
   *
   * @param minValue The minimum value.
   */
  public void setMinValue(String minValue)
  {
    // Stored as text whatever the type. Nothing here checks that it parses as the parameter's
    // type.
    _minValue = minValue;
  }

  /**
   * @return maximum value for the parameter.  If null, there is no restriction.  The value must be the
   * correct type based on the parameter's defined type.
   */
  public String getMaxValue()
  {
    return _maxValue;
  }

  /**
   * Sets the max value for the parameter.
   *
   * @param maxValue The maximum value for the parameter.
   */
  public void setMaxValue(String maxValue)
  {
    // Not compared with the minimum here, so the maximum may be lower than it.
    _maxValue = maxValue;
  }

  /**
   * Gets the default value to be used when rendering the parameter prompt.
   *
   * @return The default value.
   */
  public String getDefaultValue()
  {
    return _defaultValue;
  }

  /**
   * Sets the default value to be used for when the parameter is being rendered and there is
   * no value from the report context.
   *
   * @param defaultValue The default value for a parameter.
   */
  public void setDefaultValue(String defaultValue)
  {
    _defaultValue = defaultValue;
  }

  /**
   * Determines whether or not the parameter is required in order to generate reports based on
   * the report definition.
   *
   * @return True if the parameter is required, false otherwise.
   */
  public boolean isRequired()
  {
    return _bRequired;
  }

  /**
   * Sets the required flag indicating whether the parameter must be set prior to generating a
   * report based on the definition.
   *
   * @param required True if the parameter must be set, false otherwise.
   */
  public void setRequired(boolean required)
  {
    _bRequired = required;
  }

  /**
   * Determines whether or not the parameter allows for more than one value to be chosen.
   *
   * @return True if the parameter allows for multiple values, false otherwise.
   */
  public boolean isMultiSelect()
  {
    return _multiSelect;
  }

  /**
   * Sets the multi-select flag.
   *
   * @param value Whether to allow multiple values.
   */
  public void setMultiSelect(boolean value)
  {
    _multiSelect = value;
  }

  //Private members
  private String _name = null;
  private String _description = null;
  private String _promptText = null;
  /**
   * The type defaults to String, and both flags below default to false.
   */
  private Type _type = Type.String;
  private String _minValue = null;
  private String _maxValue = null;
  private String _defaultValue = null;
  private boolean _bRequired = false;
  private boolean _multiSelect = false;

  /**
   * Supported parameter types
   */
  public static enum Type
  {
    /**
     * Inside this enum these names mean the constants in expressions, shadowing the java.lang
     * classes. Class literals and type positions still mean the java.lang classes.
     */
    Integer(Integer.class),
    /**
     * Number values are carried as Double.
     */
    Number(Double.class),
    String(String.class),
    Currency(Currency.class),
    Boolean(Boolean.class),
    /**
     * Date is java.util.Date. Time and DateTime use the java.sql types, which extend it.
     */
    Date(Date.class),
    Time(Time.class),
    DateTime(Timestamp.class);

    private Type(Class<?> javaClass)
    {
      _javaClass = javaClass;
    }

    /**
     * Gets the java class of the parameter type.
     *
     * @return The java class (i.e. Integer.class, String.class, Date.class).
     */
    public Class<?> getJavaClass()
    {
      return _javaClass;
    }

    private final Class<?> _javaClass;
  }
}
