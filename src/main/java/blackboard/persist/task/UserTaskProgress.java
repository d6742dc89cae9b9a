/*
 * A plain holder that pairs a user's first and last name with a TaskProgress.Status, so a task's
 * progress can be listed by person; it has only getters and setters.
 */
package blackboard.persist.task;

import blackboard.data.task.TaskProgress;

/**
 * One user's progress on a task, by name.
 */
public class UserTaskProgress
{
  private String firstName;
  private String lastName;
  /**
   * Holds the TaskProgress status enum; it stays null until setStatus is called.
   */
  private TaskProgress.Status status;

  public String getFirstName()
  {
    return firstName;
  }

  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  public String getLastName()
  {
    return lastName;
  }

  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  public TaskProgress.Status getStatus()
  {
    return status;
  }

  public void setStatus(TaskProgress.Status status)
  {
    this.status = status;
  }
}
