/*
 * Looks up the registered LongRunningTaskThreadPoolService through
 * BbServiceManager.safeLookupService on each getInstance call, and casts the result to the
 * interface.
 */
package blackboard.platform.servlet.processing;

import blackboard.platform.BbServiceManager;

public class LongRunningTaskThreadPoolServiceFactory 
{

	public static final LongRunningTaskThreadPoolService getInstance()
	{
		return (LongRunningTaskThreadPoolService)BbServiceManager.
		              safeLookupService(LongRunningTaskThreadPoolService.class); 
	}
	
}
