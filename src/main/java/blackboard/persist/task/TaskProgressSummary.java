package blackboard.persist.task;

import blackboard.persist.Id;

/**
 * A utility class to contain a summary of a given course task, including the
 * number of students in each possible status for the task.
 */
public class TaskProgressSummary
{
  /**
   * Counts of students in each status for one task. They start at zero, and nothing here checks
   * that they are non-negative or add up.
   */
  private Id taskId;
  private int numCompleted;
  private int numInProgress;
  private int numNotStarted;
  
  public Id getTaskId()
  {
    return taskId;
  }
  
  public void setTaskId(Id taskId)
  {
    this.taskId = taskId;
  }
  
  public int getNumCompleted()
  {
    return numCompleted;
  }
  
  public void setNumCompleted(int numCompleted)
  {
    this.numCompleted = numCompleted;
  }
  
  public int getNumInProgress()
  {
    return numInProgress;
  }
  
  public void setNumInProgress(int numInProgress)
  {
    this.numInProgress = numInProgress;
  }
  
  public int getNumNotStarted()
  {
    return numNotStarted;
  }
  
  public void setNumNotStarted(int numNotStarted)
  {
    this.numNotStarted = numNotStarted;
  }
}
