/*
 * Picks a value handler for each target object and forwards get and set calls to it: targets
 * implementing IBbObject go to a BbObjectValueHandler, all other objects to a
 * ReflectionValueHandler.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.IBbObject;
import blackboard.persist.PersistenceException;

public class SmartValueHandler implements ValueHandler
{
	/**
	 * Both delegates are static, so every SmartValueHandler instance shares the same two handler
	 * objects.
	 */
	private static final ValueHandler BBOBJECT_HANDLER = new BbObjectValueHandler();
	private static final ValueHandler REFLECTION_HANDLER = new ReflectionValueHandler();
	
	protected ValueHandler getValueHandler( Object target )
	{
		// The choice is made again on every call, so one instance can serve mixed target types.
		return target instanceof IBbObject ? BBOBJECT_HANDLER : REFLECTION_HANDLER;
	}
	
	public Object getTargetValue( Object target, DbObjectMap map, String mappingName ) throws PersistenceException
	{
		return getValueHandler(target).getTargetValue(target, map, mappingName);
	}
	
	public void setTargetValue( Object target, DbObjectMap map, String mappingName, Object obj ) throws PersistenceException
	{
		getValueHandler(target).setTargetValue(target, map, mappingName, obj);
	}
}
