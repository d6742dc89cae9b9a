/*
 * Callback that CourseAvailableEventManager calls with a course and its previous version.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Course;

public interface CourseAvailableEventHandler
{
  public void courseAvailabilityUpdated(Course course, Course oldCourse);
}
