/*
 * Looks up the registered TaskManagerService through BbServiceManager.safeLookupService and casts
 * it to that type.
 */
package blackboard.platform.impl.services.task;

import blackboard.platform.BbServiceManager;

/**
 * Factory class to create/retrieve TaskManagerService.
 * 
 *
 */
public class TaskManagerServiceFactory
{
  public static final TaskManagerService getInstance()
  {
    return (TaskManagerService)BbServiceManager.safeLookupService(TaskManagerService.class);    
  }
}
