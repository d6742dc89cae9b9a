package blackboard.platform.course;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Regroups all the {@link CourseGroupLifecycleHandler} registered as extension for the extension
 * point "blackboard.platform.courseGroupLifecycleHandler", as well as the registered
 * {@link CourseGroupToolSingleGradeHandler} extensions.
 *
 */
public final class CourseGroupHandlerManager
{
  /**
   * Both collections are read from the extension registry when each instance is built. Because
   * get() always builds a new instance, every call sees the current registrations.
   */
  private final Collection<CourseGroupLifecycleHandler> _lifecycleHandlers =
      ExtensionRegistryFactory.getInstance().getExtensions(
          "blackboard.platform.courseGroupLifecycleHandler");

  private final Collection<CourseGroupToolSingleGradeHandler> _gradeHandlers =
      ExtensionRegistryFactory.getInstance().getExtensions(
          "blackboard.platform.courseGroupToolSingleGradeHandler");

  /** Mapping between the tool handle and the grade handler. */
  private final Map<String, CourseGroupToolSingleGradeHandler> _gradeHandlersByTool =
      new HashMap<String, CourseGroupToolSingleGradeHandler>();

  /**
   * @return a new, up-to-date registry of all handlers.
   */
  public static CourseGroupHandlerManager get()
  {
    // This is not cached: every call queries the registry again and rebuilds the handle index.
    return new CourseGroupHandlerManager();
  }

  /**
   * Private constructor. Intialize the class level collection of handlers.
   */
  private CourseGroupHandlerManager()
  {
    // A tool handle may have at most one grade handler. A second handler with the same handle
    // makes construction fail instead of one silently replacing the other.
    for (CourseGroupToolSingleGradeHandler eventHandler : _gradeHandlers)
    {
      String toolHandle = eventHandler.getToolHandle();
      // A null tool handle is allowed as a HashMap key, so at most one handler can be registered
      // with no tool.
      if (_gradeHandlersByTool.get(toolHandle) == null)
      {
        _gradeHandlersByTool.put(toolHandle, eventHandler);
      }
      else
      {
        throw new RuntimeBbServiceException(
            "Multiple CourseGroupToolGradeHandler are registered for the handle " + toolHandle);
      }
    }
  }

  /**
   * @return all the registered instances of {@link CourseGroupLifecycleHandler}
   */
  public Collection<CourseGroupLifecycleHandler> getLifecycleHandlers()
  {
    return _lifecycleHandlers;
  }

  /**
   * @return all the registered chunks for the {@link CourseGroupToolSingleGradeHandler} extension
   *         point.
   */
  public Collection<CourseGroupToolSingleGradeHandler> getGradeHandlers()
  {
    return _gradeHandlers;
  }

  /**
   * @param toolHandle
   *          must be a valid handle of a tool or null (which means no tool). See &lt;plugin
   *          handle="tool-module-handle"&gt;
   * @return the handler associated with the tool handle or null if non declared for this tool
   *         handle.
   */
  public CourseGroupToolSingleGradeHandler getGradeHandler(String toolHandle)
  {
    // This returns null when no handler is registered for the handle.
    return _gradeHandlersByTool.get(toolHandle);
  }
}
