package blackboard.platform.listmanager.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;

import java.sql.Connection;
import java.util.List;

/**
 * Manages Materialized List objects.
 */
public interface MaterializedListManager {

    /**
     * Types of objects that may have dependencies on a Materialized List.
     */
    public enum MLDependencyType {
        /**
         * NONE means no deployment or response depends on the list. checkDependencies reports
         * exactly one of these values.
         */
        DEPLOYMENT, RESPONSE, NONE
    };

    /**
     * Loads a single Materialized List based on a supplied ID.
     *
     * @param id
     * @return the Materialized List
     * @throws RuntimeException
     *                If this call fails.
     */
    public MaterializedList loadById(Id id, Connection c);

    /**
     * Deletes a single Materialized List.
     *
     * @param id
     * @throws RuntimeException
     *                If this call fails.
     */
    public void deleteById(Id id, Connection c);

    /** Persists a Materialized List */
    public void persist(MaterializedList ml, Connection c);

    /**
     * Returns a list of Materialized Lists given a list definition ID.
     * @param listDefinitionId
     * @param search
     * @return a list of Materialized Lists given a list definition ID and the specified search criteria
     * @throws RuntimeException If this call fails.
     */
    public List<MaterializedList> loadByListDefinitionId(Id listDefinitionId,
                                                         MaterializedListSearch search, Connection c);

    /**
     * Returns the Materialized Lists that match the input parameters, optionally including purged ones
     */
    public List<MaterializedList> loadByListDefinitionId(Id listDefinitionId,
        MaterializedListSearch search, boolean includePurged, Connection c);

    /**
     * Return a single Materialized List by name.
     *
     * @param listDefId
     * @param mlName
     * @return the Materialized List
     */
    public MaterializedList loadByName(Id listDefId, String mlName, boolean includePurged, Connection c);

    /**
     * Determines if objects exist that would have a relationship with the specified materialized list. Types of
     * dependencies include deployments and responses. It also returns the type of dependency if found.
     *
     * @param materializedListId
     * @return the dependency type (DEPLOYMENT, RESPONSE or NONE).
     * @throws RuntimeException
     *                              If this operation fails.
     */
    public MLDependencyType checkDependencies(Id materializedListId, Connection c);

    /**
     * Get the number of memberships, taking into account groups, subgroups
     * , and treatment of duplicates.
     *
     *
     * @param ids
     * @param courseGroupTolerance
     * @param options
     * @return number of recipients
     * @throws PersistenceException
     */
    public List<MaterializedListMemberCount> getNumberOfRecipients(List<Id> ids, DeployableInstrument.DuplicationTolerance courseGroupTolerance, DeployableInstrument.DeploymentOptions[] options) throws PersistenceException;
}
