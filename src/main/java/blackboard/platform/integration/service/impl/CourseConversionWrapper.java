package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.service.ICourseConversion;
import blackboard.platform.log.Log;

/**
 * Uses reflection to create an instance of the converter and hides any compile dependencies.
 */
public class CourseConversionWrapper implements ICourseConversion
{
  /**
   * Fully qualified name of the converter, loaded at runtime so this module compiles without that
   * class on the classpath.
   */
  private static final String CLASS_NAME = "blackboard.apps.cx.CxCourseConversion";

  /**
   * Holds the actual conversion instance. When the class can't be loaded or instantiated, this
   * holds the wrapper itself and every call throws an exception.
   */
  ICourseConversion _impl;


  /**
   * Just creates the instance of the converter
   */
  public CourseConversionWrapper()
  {
    try
    {
      @SuppressWarnings("rawtypes")
      Class cl = Class.forName(CLASS_NAME);
      // newInstance needs a public no-arg constructor; any failure to load, link or construct
      // lands in the catch below.
      _impl = (ICourseConversion) cl.newInstance();
    }
    catch (Exception exc)
    {
      // Using the wrapper itself as a sentinel means _impl is never null; the calls below compare
      // against this instead of checking for null.
      _impl = this;
    }
  }

  /**
   * Executes the course conversion. If the conversion class wasn't found, throws an exception
   * 
   * @param courseId
   * @param conversionStream
   * @param auditLog
   */
  @Override
  public void execute(Id courseId, CourseContentPackageXO conversionStream, Log auditLog)
  throws Exception
  {
    // Without this identity check, the sentinel would call its own execute and recurse until the
    // stack overflowed.
    if (_impl != this)
    {
      _impl.execute(courseId, conversionStream, auditLog);
    }
    else
    {
      throw new IntegrationException("Course conversion class not available");
    }
  }

  /**
   * Sets the clone configuration. If the conversion class wasn't found, throws an exception
   * 
   * @param cloneConfig
   */
  @Override
  public void setCloneConfig(Object cloneConfig)
  {
    // The same sentinel check as in execute; the unavailable converter surfaces as an exception,
    // not as a silent no-op.
    if (_impl != this)
    {
      _impl.setCloneConfig(cloneConfig);
    }
    else
    {
      throw new IntegrationException("Course conversion class not available");
    }
  }
}
