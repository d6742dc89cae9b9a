package blackboard.persist.task;

import blackboard.persist.Id;

/**
 * A holder class for group task related information
 */
public class CourseGroupTaskInfo
{
  /**
   * All fields start as null and are set only through the setters; nothing is validated.
   */
  private String groupName;
  private Id groupId;
  private Id courseId;
  /**
   * Course fields stay null unless the task belongs to both a course and one of its groups.
   */
  private String courseName;
  
  /**
   * @return the name of the group that the task is assigned to
   */
  public String getGroupName()
  {
    return groupName;
  }

  /**
   * @param groupName the name of the group that the task is assigned to
   */
  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }
  
  /**
   * @return the ID of the group the task is assigned to
   */
  public Id getGroupId()
  {
    return groupId;
  }

  /**
   * @param groupId the ID of the group the task is assigned to
   */
  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }

  /**
   * @return the ID of the course that the group that the task is assigned belongs
   *         to. Will be null if the task was not created in the context of both
   *         a course, and a group for that course.
   */
  public Id getCourseId()
  {
    // Callers must handle null for tasks made outside a course-and-group context.
    return courseId;
  }

  /**
   * @param courseId the ID of the course that the group that the task is assigned belongs
   *         to. Will be null if the task was not created in the context of both
   *         a course, and a group for that course.
   */
  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }
  
  /**
   * @return the name of the course that the group that the task is assigned belongs
   *         to. Will be null if the task was not created in the context of both
   *         a course, and a group for that course.
   */
  public String getCourseName()
  {
    return courseName;
  }

  /**
   * @param courseName the name of the course that the group that the task is assigned belongs
   *         to. Will be null if the task was not created in the context of both
   *         a course, and a group for that course.
   */
  public void setCourseName(String courseName)
  {
    this.courseName = courseName;
  }
}
