/*
 * Hook that is given an object together with a Container and the ResultSet it came from; object
 * maps keep ordered lists of these hooks.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface UnmarshallingPostProcessing
{
	public void unmarshallingPostProcessing( Object bo, Container ctx, ResultSet rst ) throws SQLException, PersistenceException;
}
