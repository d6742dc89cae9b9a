package blackboard.platform.workctx.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * WorkContextInfo DbLoader.
 * 
 */
public interface WorkContextInfoDbLoader extends LoadAllIdentifiableDbLoader<WorkContextInfo>
{
    /**
     * Type of this service
     */
    public static final String TYPE = "WorkContextInfoDbLoader";

    /**
     * Factory for obtaining the loader instance.
     */
    public static final DbLoaderFactory<WorkContextInfoDbLoader> Default = DbLoaderFactory.newInstance(WorkContextInfoDbLoader.class, TYPE);

    /**
     * Load the work context info by owner id.
     * @param id the owner id
     * @return the matching work context info
     * @throws PersistenceException
     */
    public WorkContextInfo loadByOwnerId( Id id ) throws PersistenceException;
    /**
     * Load the work context info by owner id using the given connection.
     * @param id the owner id
     * @param conn the connection to use
     * @return the matching work context info
     * @throws PersistenceException
     */
    public WorkContextInfo loadByOwnerId( Id id, Connection conn ) throws PersistenceException;

    /**
     * Load the list of WorkContextInfo objects based on the WorkContextInfoSearch criteria
     * @param search the search criteria to filter on
     * @return List<WorkContextInfo> list of objects (could be empty)
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Load the list of WorkContextInfo objects based on the WorkContextInfoSearch criteria
     * using the given connection.
     *
     * @param search the search criteria to filter on
     * @return List<WorkContextInfo> list of objects (could be empty)
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search, Connection c)
        throws KeyNotFoundException, PersistenceException;
}
