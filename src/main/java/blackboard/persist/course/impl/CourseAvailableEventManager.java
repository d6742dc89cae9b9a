/*
 * Passes a course change to every handler registered in the extension registry under one extension
 * point id. Handlers are looked up again on each call, and an exception from one handler stops the
 * handlers after it.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

public class CourseAvailableEventManager
{
  public static void registerCourseAvailable(Course course, Course oldCourse)
  {
    for (CourseAvailableEventHandler handler : getHandlers())
      handler.courseAvailabilityUpdated(course, oldCourse);
  }

  private static Collection<CourseAvailableEventHandler> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.courseAvailableEventHandler");
  }
}
