package blackboard.platform.datavalidation;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.platform.BbServiceManager;

/**
 *
 *
 * This class establishes a way to perform data validation by name.
 *
 */
@Deprecated
public class DataValidationUtility
{
/* ------------------------------------------------------------------
 * public methods 																
 -------------------------------------------------------------------- */
	/**
	 * Perform validation on this object.
	 * @param obj Object to validate.
	 * @exc ValidationException If validation fails.
	 */
	public static final void validate(BbObject obj) throws ValidationException
	{
		// The lookup key is the runtime class's fully qualified name, so a subclass needs its own
		// definition entry.
		validate(obj, obj.getClass().getName());
	}

	/**
	 * Perform validation on this object by object definition name.
	 * @param obj Object to validate.
	 * @param objectDef Object definition name used to locate the definition.
	 * @exc ValidationException If validation fails.
	 */
	public static final void validate(Object obj, String objectDef) throws ValidationException
	{
		System.out.println("dataservice: " + DataValidationServiceFactory.getInstance());
		// The service is looked up on every call; if it is not registered, getInstance's result is
		// used directly.
		DataValidationServiceFactory.getInstance().validate(obj, objectDef);
	}

	
	/**
	 * Standalone run: starts the service manager from a properties file, then validates a sample
	 * user by class name.
	 */
	public static final void main(String[] args)
	{
		User aUser = new User();
		try
		{
			System.out.println("Before init");
			BbServiceManager.init("C:/dvplmnt/P4Root/bbcore/projects/bb5/bbservices/base/config/service-config-standalone.properties");
			System.out.println("After init");
			System.out.println("before validate");
			aUser.setGivenName("Jordan");
			aUser.setEmailAddress("jsample");
			aUser.setGender(User.Gender.MALE);
			// The key must match a java.target attribute in the validation XML.
			validate(aUser, "blackboard.data.user.User");
			System.out.println("after validate");	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
}
