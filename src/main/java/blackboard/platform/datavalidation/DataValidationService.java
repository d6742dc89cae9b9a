/*
 * Holds a map from definition key to ObjectDef, loaded once from an XML file under the Blackboard
 * directory during serviceInit, and answers validation requests against it. validate and
 * getObjectDef both read that map, so they work only after serviceInit has completed; the startup
 * and shutdown hooks do nothing.
 */
package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *
 *  It serves as the center for data validation.
 *
 */
@Deprecated
public class DataValidationService implements CorePlatformService, SingletonService 
{
	  /**
	   * File.separator makes the relative path use the platform's separator; it is resolved
	   * against the Blackboard directory in serviceInit.
	   */
	  static String CONFIG_FILE = "config" + File.separator + "bb-datavalidation.xml";
	private Map<String, ObjectDef> _mObjectDef;
	
	public DataValidationService()
	{
		super();
	}

	@Override
	public void serviceInit(ConfigurationService config) throws BbServiceException 
	{
		// The empty map is replaced by the loaded one in init; if loading fails, the service
		// reports the failure instead of starting with it.
		_mObjectDef = new HashMap<String, ObjectDef>();
		File root = config.getBlackboardDir();
		
		try {
			init(new File(root, CONFIG_FILE));
		} catch (Exception exc) {
			throw new BbServiceException("Failed during datavalidationservice initialization.", exc);
		}
	}
		
	@Override
	public Class<?> getServiceInterface() 
	{
		// The concrete class is reported as the service interface, which matches the lookup by
		// DataValidationService.class in the factory.
		return getClass();
	}

	@Override
	public void serviceShutdown() 
	{
	}

	@Override
	public void serviceStartup() 
	{
	}

	public void validate(Object obj, String objectDef) throws ValidationException
	{
		ObjectDef od = _mObjectDef.get(objectDef);
		// An unknown key is reported as a ValidationException rather than returning silently, so
		// callers cannot mistake a missing mapping for a pass.
		if (od == null)
			throw new ValidationException("Mapping does not exist for key [ " + objectDef + " ].");

		od.validate(obj);	
	}
	
	/**
	 * Unlike validate, this returns null for an unknown key.
	 */
	public ObjectDef getObjectDef(String objectDef)
	{
		ObjectDef od = _mObjectDef.get(objectDef);
		return od;
	}
	
/* ------------------------------------------------------------------
 * helper methods																
 -------------------------------------------------------------------- */
	private void init(File config) throws Exception 
	{
			_mObjectDef = DataValidationXmlUtility.loadFromXmlStream(config);
	}
}
