package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;

/**
 * Interface for getting and setting mapping values to and from
 * target objects
 */
public interface ValueHandler
{
	public Object getTargetValue( Object target, DbObjectMap map, String mappingName ) throws PersistenceException;
	public void setTargetValue( Object target, DbObjectMap map, String mappingName, Object obj ) throws PersistenceException;
}
