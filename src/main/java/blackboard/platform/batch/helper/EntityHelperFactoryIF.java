/*
 * Lets an extension supply an entity helper for a data type.
 */
package blackboard.platform.batch.helper;

import blackboard.persist.DataType;

public interface EntityHelperFactoryIF
{
	public EntityHelper getInstance(DataType type);
}
