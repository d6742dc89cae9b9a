package blackboard.collab.persist;

import blackboard.collab.data.CollabTool;
import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Persister contract for collaboration tools; each persist overload either opens its own
 * connection or uses the one passed in.
 */
public interface CollabToolDbPersister extends Persister
{

    /**
     * Registration key for this persister type; keep it stable because implementations are looked
     * up by this string.
     */
    public static final String TYPE = "CollabToolDbPersister";

    /**
     * Persists Collaboration tool object entered into the database.
     * 
     * @param tool Collaboration tool to be persisted
     * @throws ValidationException if the entered Collaboration tool is invalid
     * @throws PersistenceException if an error occurs in the persistence layer
     */
    public void persist(CollabTool tool) throws ValidationException, PersistenceException;

    /**
     * Persists Collaboration tool object entered into the database. Allows you to pass in db
     * connection handle for connection pooling.
     * 
     * @param tool Collaboration tool to be persisted
     * @param connection Connection handler for connection pooling.
     * @throws ValidationException if the entered Collaboration tool is invalid
     * @throws PersistenceException if an error occurs in the persistence layer
     */
    public void persist(CollabTool tool, java.sql.Connection connection) throws ValidationException,
            PersistenceException;

}
