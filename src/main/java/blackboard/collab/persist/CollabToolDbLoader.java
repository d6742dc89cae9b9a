package blackboard.collab.persist;

import blackboard.collab.data.CollabTool;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loader contract for collaboration tools; callers obtain an implementation through Default rather
 * than constructing one.
 */
public interface CollabToolDbLoader extends Loader
{
    /**
     * Key under which the default implementation is registered; Default is built from this value,
     * so changing it changes the lookup.
     */
    public static final String TYPE = "CollabToolDbLoader";

    /**
     * Factory for the default implementation of this loader.
     */
    public static final DbLoaderFactory<CollabToolDbLoader> Default = DbLoaderFactory.newInstance(
            CollabToolDbLoader.class, TYPE);


    /**
     * Loads a Collaboration Control Panel tool by pk1 Id.
     *
     * @param controlpanelToolId Id of collaboration control panel tool to load
     * @return CollabTool collaboration control panel tool for specified pk1 Id entered.
     * @throws KeyNotFoundException if collaboration control panel tool entered does not exist in the
     *             database
     * @throws PersistenceException if an error occurs in the persistence layer
     */
    public CollabTool loadById(Id controlpanelToolId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a Collaboration tool for placement in control panel by pk1 Id. Allows you to pass in a
     * connection via a Connection object for connection pooling.
     *
     * @param controlPanelToolId Id of collaboration control panel tool to load.
     * @param connection Connection handler for connection pooling.
     * @return CollabTool Collaboration control panel tool object for specified pk1 Id.
     * @throws KeyNotFoundException if collaboration control panel tool Id does not exist in the database.
     * @throws PersistenceException if an error occurs in the persistence layer.
     */
    public CollabTool loadById(Id controlPanelToolId, java.sql.Connection connection)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a list of Collaboration tools by association with a parent container object.
     * 
     * @param containerId pk1 Id of container to load
     * @return List<CollabTool> List of collaboration panel tools bound under container.
     * @throws KeyNotFoundException if collaboration control panel tool does not exist in the database
     * @throws PersistenceException if an error occurs in the persistence layer
     */
    public List<CollabTool> loadByContainerId(Id containerId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a list of Collaboration tools by association with a parent container object. Allows you
     * to pass in a connection via a Connection object for connection pooling.
     * 
     * @param containerId pk1 Id of container to load
     * @param connection Connection handler for connection pooling.
     * @return List<CollabTool> A list of CollabTool
     * @throws KeyNotFoundException if collaboration control panel tool does not exist in the database
     * @throws PersistenceException if an error occurs in the persistence layer
     */
    public List<CollabTool> loadByContainerId(Id containerId, java.sql.Connection connection)
            throws KeyNotFoundException, PersistenceException;
}
