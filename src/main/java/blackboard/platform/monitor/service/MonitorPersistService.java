/*
 * Declares no methods; only joins CorePlatformService and SingletonService.
 */
package blackboard.platform.monitor.service;

import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

public interface MonitorPersistService extends CorePlatformService, SingletonService
{
		
}
