package blackboard.persist.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Interface for a class that marshalls bbobjects for the database. Classes implementing this interface need to
 * implement an init(Container oContainer, PreparedStatement pstmt) method and a
 * marshall(Object oData, Map nameToIndexMap, Type eType) method for the marshalling.
 */
public interface DbMarshaller {
    /** The marshalling type - insert or update */
    static public enum Type {
        /**
         * Tells the marshaller whether the statement is an insert or an update.
         */
        Insert, Update
    }

    /**
     * Initialize the marshaller to use the specified container and statement.
     *
     * @param oContainer
     *            Container
     * @param pstmt
     *            PreparedStatement
     */
    public void init(Container oContainer, PreparedStatement pstmt);

    /**
     * Marshall a BbObject into the specified column indexes.
     *
     * @param oData
     *            Object
     * @param nameToIndexMap
     *            a map of column names to indexes
     * @param eType
     *            Type
     * @throws SQLException
     *             If there is an error setting the statement parameters.
     * @throws PersistenceException
     *             If there is an error marshalling the object.
     */
    public void marshall(Object oData, Map<String, Integer> nameToIndexMap, Type eType) throws SQLException, PersistenceException;

}
