package blackboard.platform.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for finding any parameter values that should be ignored.
 */
public class BundleParameters 
{
  private static final String PARAM_VALUE_ALL_VALUES = "--ALL--";
  private static final String PARAM_VALUE_DEFER_CHOICE = "--DEFER--";
  
  public enum Type
  {
    /**
     * Marker value meaning that all values in the set are used.
     */
    AllValues(PARAM_VALUE_ALL_VALUES),
    
    /**
     * Marker value meaning that the choice of value is deferred.
     */
    DeferChoice(PARAM_VALUE_DEFER_CHOICE);
    
    private Type(String value)
    {
      _value = value;
    }
    
    /**
     * Returns the value to be found in the parameter list.
     *
     * @return The value.
     */
    public String getValue()
    {
      return _value;
    }
    
    /**
     * Compares with equals on the marker string. A null value, or any value that is not an equal
     * String, gives null.
     */
    public final static Type fromValue(Object value)
    {
      for(Type type : Type.values())
      {
        if(type.getValue().equals(value))
        {
          return(type);
        }
      }
      
      return null;
    }
    
    private String _value = null;
  }
  
  /**
   * Removes the parameters whose value is the defer-choice marker.
   *
   * @param params The parameters to filter.
   * @return The filtered list.
   */
  public static final List<ParameterValue> filterDefer(List<ParameterValue> params)
  {
    // Null in gives null out. An empty list comes back as the same instance. Anything else gives a
    // new list.
    if(params == null)
    {
      return null;
    }
    else if(params.size() == 0)
    {
      return params;
    }
    
    List<ParameterValue> list = new ArrayList<ParameterValue>();
    for(ParameterValue param : params)
    {
      Type type = Type.fromValue(param.getValue());
      // Only the defer marker is dropped. AllValues markers and ordinary values are kept in their
      // original order.
      if(type != Type.DeferChoice)
      {
        list.add(param);
      }
    }
    
    
    return list;
  }
}
