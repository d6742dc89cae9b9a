/*
 * Hands out TaskManager instances. Each getInstance call wraps a new TaskManagerImpl through
 * TransactionInterfaceFactory, keyed to the TaskManager interface.
 */
package blackboard.persist.task;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.persist.task.impl.TaskManagerImpl;

/**
 * Returns instances of the TaskManager interface.
 * 
 * @see blackboard.persist.task.TaskManager
 */
public final class TaskManagerFactory 
{
  private TaskManagerFactory() 
  {
  }
  
  public static TaskManager getInstance() 
  {
    return TransactionInterfaceFactory.getInstance(TaskManager.class, new TaskManagerImpl());
  }
}
