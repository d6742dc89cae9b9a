package blackboard.platform.batch.helper;

import blackboard.persist.DataType;
import blackboard.platform.batch.course.BatchCourse;
import blackboard.platform.batch.course.BatchCourseEntityHelper;
import blackboard.platform.batch.enroll.BatchEnrollment;
import blackboard.platform.batch.enroll.BatchEnrollmentEntityHelper;
import blackboard.platform.batch.user.BatchDeleteUser;
import blackboard.platform.batch.user.BatchDeleteUserEntityHelper;
import blackboard.platform.batch.user.BatchUser;
import blackboard.platform.batch.user.BatchUserEntityHelper;
import blackboard.platform.batch.userenroll.BatchUserEnrollment;
import blackboard.platform.batch.userenroll.BatchUserEnrollmentEntityHelper;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EntityHelperFactory
{
	/**
	 * Built-in helpers are registered once, when the class loads. getInstance returns a new
	 * instance of the registered class to each caller, so state such as _keyColumn and its id maps
	 * is not carried from one batch to the next.
	 */
	static Map <DataType, EntityHelper> _helperMap = new HashMap <DataType, EntityHelper>();
	
	static 
	{
		// Register built-in helpers
		_helperMap.put (BatchCourse.DATA_TYPE, new BatchCourseEntityHelper());
		_helperMap.put (BatchUser.DATA_TYPE, new BatchUserEntityHelper());
		_helperMap.put (BatchDeleteUser.DATA_TYPE, new BatchDeleteUserEntityHelper());
		_helperMap.put (BatchEnrollment.DATA_TYPE, new BatchEnrollmentEntityHelper());
		_helperMap.put (BatchUserEnrollment.DATA_TYPE, new BatchUserEnrollmentEntityHelper());
	}
	
	public static EntityHelper getInstance (DataType type)
	{
		// Extension-provided helpers take precedence over the built-in ones
		Collection <EntityHelperFactoryIF> helpers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.batchEntityHelpers");
		
		if (helpers != null)
		{
			for (EntityHelperFactoryIF eh : helpers)
			{
				EntityHelper h = eh.getInstance(type);
				if (h != null) return h;
			}
		
		}
		
		// Returns null for a type that no extension handles and no built-in helper is registered
		// for.
		EntityHelper builtIn = _helperMap.get(type);
		if (builtIn == null) return null;
		try
		{
			return builtIn.getClass().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
