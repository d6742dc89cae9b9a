package blackboard.platform.reporting;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.reporting.service.ParameterHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * This adds context parameters to a report definition prior to it running.
 * This handler will never clear parameter values.
 */
public class ContextParameterHandler implements ParameterHandler
{
  /**
   * The parameter names to use in the report definitions. The value will be based on the context
   * parameter. If you need this parameter value to be present in the report, this parameter name
   * should be used when defining the report.
   *
   */
  public static enum Parameter
  {
    ContentId(CONTENT_ID),
    HiddenCourseId(HIDDEN_COURSE_ID),
    CourseId(COURSE_ID);
    
    private Parameter(String paramName)
    {
      _paramName = paramName;
    }
    
    public String getParameterName()
    {
      return (_paramName);
    }
    
    public Object getValue(Context ctx)
    {
      switch(this)
      {
        case ContentId:
          if(ctx.hasContentContext())
          {
            return( ctx.getContentId() );
          }
          break;
          
        // Both course parameters receive the same course id. Only the parameter name differs.
        case CourseId:
        case HiddenCourseId:
          if(ctx.hasCourseContext())
          {
            return( ctx.getCourseId() );
          }
          break;
          
        default:
          break;
      }
      
      // Null when the context lacks the needed part. setParameters then leaves the existing value
      // untouched.
      return null;
    }
    
    public static Parameter fromParamName(String paramName)
    {
      // Returns null for any name not listed in this enum, such as ordinary report parameters.
      return( _paramCache.get(paramName) );
    }
    
    private static final HashMap<String, Parameter> _paramCache;
    
    /**
     * This block runs after every constant is constructed, so values() and each _paramName are
     * already set.
     */
    static
    {
      _paramCache = new HashMap<String, ContextParameterHandler.Parameter>();
      for(Parameter param : Parameter.values())
      {
        _paramCache.put(param._paramName, param);
      }
    }
    
    private String _paramName = null;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.reporting.service.ParameterHandler#setParameters(blackboard.platform.reporting.ReportParameters, java.util.Map)
   */
  @Override
  public void setParameters(ReportParameters parameters, Map<String, Object> values)
  {
    // The current context is read once per call and shared by all parameters.
    Context context = ContextManagerFactory.getInstance().getContext();
    
    // Go through the parameters associated with the report...
    for(String paramName : parameters)
    {
      Parameter param = Parameter.fromParamName(paramName);
      if(param != null)
      {
        Object value = param.getValue(context);
        if(value != null)
        {
          // Only values for names already in the report's parameters are set. Nothing is cleared,
          // even when a context part is missing.
          parameters.setValue(paramName, value);
        }
      }
    }
  }

  
  // private constants
  private static final String CONTENT_ID = "param#content#id";
  /**
   * Report definitions must use these exact names for this handler to fill them in.
   */
  private static final String COURSE_ID = "param#course#id";
  private static final String HIDDEN_COURSE_ID = "hidden#course#id";
}
