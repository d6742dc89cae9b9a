package blackboard.platform.datavalidation;

import blackboard.platform.BbServiceManager;

/** 
 * Provides access to the appropriate DataValidationService.
 *   
 */
public class DataValidationServiceFactory
{
	/**
	 * Retrieves an implementation of the DataValidationService.
	 * 
	 * @return the appropriate DataValidationService
	 */
	@Deprecated
	public static final DataValidationService getInstance()
	{
		// The cast relies on the service being registered under DataValidationService.class.
		return (DataValidationService) BbServiceManager.safeLookupService(DataValidationService.class);
	}
}
