package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * Content Handler Database Persister interface.
 *
 */
public interface ContentHandlerDbPersister extends Persister
{
    /**
     * Persister type.
     */
    static final String TYPE = "ContentHandlerDbPersister";

    /**
     * Default DbPersister object.
     */
    static final DbPersisterFactory<ContentHandlerDbPersister> Default =
        DbPersisterFactory.newInstance(ContentHandlerDbPersister.class, TYPE);


    /**
     * Saves the data managed by this object to the database.
     * <p>
     * @param contentHandler Content Handler to be persisted
     *
     * @throws ValidationException when data is invalid.
     * @throws PersistenceException when persister encounters an unknown error.
     */
    public void persist(ContentHandler contentHandler) throws PersistenceException, ValidationException;

    /**
     * Saves the data managed by this object to the database.
     *
     * <p>Persists data to the database using an existing database connection.</p>
     * <p>Note: This method is not used to control transactions thus the connection's autocommit state
     * is not modified.
     *
     * @param contentHandler Content Handler to be persisted
     * @param connection An existing connection to the database.
     *
     * @throws ValidationException when data is invalid.
     * @throws PersistenceException when persister encounters an unknown error.
     */
    void persist(ContentHandler contentHandler, Connection connection) throws PersistenceException, ValidationException;
}
