package blackboard.platform.reporting;

import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds {@link ParameterInfo} objects and their values, keyed by parameter name, for a report run.
 *
 */
public class ReportParameters implements Iterable<String>
{
  /**
   * Map of parameter names and associated parameters
   */
  private final HashMap<String, Parameter> _parameters;

  /**
   * Constructs an empty map of parameters
   */
  public ReportParameters()
  {
    _parameters = new HashMap<String, Parameter>();
  }

  /**
   * Adds parameter info to list of parameters.
   *
   * @param pInfo parameter info to add
   */
  public void add(ParameterInfo pInfo)
  {
    add(pInfo, null);
  }

  /**
   * Adds parameter info and value to list of parameters.
   *
   * @param pInfo parameter info to add
   * @param value the parameter value
   */
  public void add(ParameterInfo pInfo, Object value)
  {
    // Keyed by name, so a second parameter with the same name replaces the first, including its
    // value and user-provided flag.
    _parameters.put(pInfo.getName(), new Parameter(pInfo, value));
  }

  /**
   * Removes the named parameter from this list of parameters
   *
   * @param paramName the name of the parameter to remove
   */
  public void remove(String paramName)
  {
    _parameters.remove(paramName);
  }

  /**
   * Gets the value of a parameter
   *
   * @param paramName the parameter name whose value is being requested
   * @return the value of the parameter
   */
  public Object getValue(String paramName)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      return parameter.getValue();
    }
    else
    {
      return null;
    }
  }

  /**
   * Sets the value of a parameter
   *
   * @param paramName
   *          the parameter name whose value is being set
   * @param value the value to set
   */
  public void setValue(String paramName, Object value)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      // Setting the value of an unknown name does nothing; it does not add the parameter.
      parameter.setValue(value);
    }
  }

  /**
   * Tells whether the parameter has a value set for it
   *
   * @param paramName
   *          the parameter name whose value presence we are checking
   * @return true if a value has been set
   */
  public boolean hasValue(String paramName)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      Object object = parameter.getValue();
      // Null counts as no value, and so does an empty String; non-string objects count as present
      // whenever they are non-null.
      return object != null && (!(object instanceof String) || !StringUtil.isEmpty((String)object));
    }
    else
    {
      return false;
    }
  }

  /**
   * Gets the parameter information of the specified parameter
   *
   * @param paramName the name of the parameter whose info we are requesting
   * @return the parameter information, or null if there is no such parameter
   */
  public ParameterInfo getInfo(String paramName)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      return parameter.getParameterInfo();
    }
    else
    {
      return null;
    }
  }

  /**
   * Returns the number of parameters.
   *
   * @return the number of parameters.
   */
  public int size()
  {
    return _parameters.size();
  }

  /**
   * Get the iterator over the parameter names
   * @return iterator
   */
  public Iterator<String> iterator() {
    // Iterates over the live key set in HashMap order, which is not guaranteed.
    return _parameters.keySet().iterator();
  }

  /**
   * Set whether the parameter value is provided the user or the report request
   *
   * @param paramName The name of the parameter
   * @param isUserProvided True if the user provided the value of the parameter, false otherwise
   */
  public void setUserProvided(String paramName, boolean isUserProvided)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      parameter.setUserProvided(isUserProvided);
    }
  }

  /**
   * Tells whether the parameter value has been set by the user or the report request.
   *
   * @param paramName The name of the parameter
   * @return True if value has been set by the user, False otherwise.
   */
  public boolean isUserProvided(String paramName)
  {
    Parameter parameter = _parameters.get(paramName);
    if (parameter != null)
    {
      return parameter.isUserProvided();
    }
    else
    {
      return false;
    }
  }

  /**
   * Inner class to describe a parameter attributes
   */
  private static class Parameter
  {
    /**
     * Parameter info
     */
    private ParameterInfo _pInfo = null;

    /**
     * Parameter value
     */
    private Object _value = null;

    /**
     * True if the value was provided by a user, false otherwise
     */
    private boolean _isUserProvided = false;

    /**
     * Constructor
     *
     * @param pInfo the parameter info
     * @param value the parameter value
     */
    public Parameter(ParameterInfo pInfo, Object value)
    {
      _pInfo = pInfo;
      _value = value;
    }

    /**
     * Gets the parameter info
     * @return parameter info
     */
    public ParameterInfo getParameterInfo()
    {
      return _pInfo;
    }

    /**
     * Gets the parameter value
     * @return parameter value
     */
    public Object getValue()
    {
      return _value;
    }

    /**
     * Sets the parameter value
     * @param value parameter value
     */
    public void setValue(Object value)
    {
      _value = value;
    }

    /**
     * Gets whether this value was provided by a user
     * @return True if from User, False otherwise
     */
    public boolean isUserProvided() { return _isUserProvided; }

    /**
     * Sets whether this value was provided by a user, and stores the current value as the default
     * @param isUserProvided True if from user, False otherwise
     */
    public void setUserProvided(boolean isUserProvided) {
      _isUserProvided = isUserProvided;
      // The current value, as text (a String as it is, null as null), becomes the info's default.
      _pInfo.setDefaultValue(_value == null ? null : String.valueOf(_value));
    }
  }
}
