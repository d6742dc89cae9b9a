/*
 * Contract for submitting Callable tasks to a pool and later finding their Future or Callable by a
 * string key, optionally preventing duplicate submissions.
 */
package blackboard.platform.servlet.processing;

import blackboard.platform.CorePlatformService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface LongRunningTaskThreadPoolService extends CorePlatformService 
{
	public Future<?> executeTask(Callable<?> ptask);
	public Future<?> executeTask(Callable<?> ptask, boolean preventDuplicates);
	
	public Future<?> getFutureByKey(String taskKey);
	
	public boolean isFutureDone(String taskKey);
	public Callable<?> getCallableByKey(String taskKey);
}
