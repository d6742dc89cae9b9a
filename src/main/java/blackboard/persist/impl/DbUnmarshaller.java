package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Call init before unmarshall; each call reads the record the result set is currently on.
 */
public interface DbUnmarshaller {
    /** Initialize the unmarshaller to use the specified container and ResultSet */
    public void init(Container container, ResultSet rst);

    /**
     * Unmarshalls the current record of the ResultSet.
     *
     * @throws SQLException
     *             If there is an error unmarshalling the record.
     * @throws PersistenceException
     */
    public Object unmarshall() throws SQLException, PersistenceException;

}
