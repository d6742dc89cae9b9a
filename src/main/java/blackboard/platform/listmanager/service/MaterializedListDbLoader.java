package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;

import java.sql.Connection;
import java.util.List;

/**
 * Provides DB access to Materialized List objects
 */
public interface MaterializedListDbLoader extends IdentifiableDbLoader<MaterializedList>
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "MaterializedListDbLoader";

  /** The default factory. */
  public static final DbLoaderFactory<MaterializedListDbLoader> Default = 
    DbLoaderFactory.newInstance(MaterializedListDbLoader.class, TYPE);
  
  /**
   * Returns all materialized lists associated with the specified list definition
   * 
   * @param listDefinitionId
   * @param connection
   * @return all materialized lists associated with the specified list definition
   */
  List<MaterializedList> loadByListDefinitionId(Id listDefinitionId, MaterializedListSearch search,
      boolean includePurged, Connection connection);

  /** Return the specified ML*/
  MaterializedList loadByName(Id listDefinitionId, String mlName, boolean purged, Connection connection);

  /** Checks which dependencies exist for the specified materialized list. */
  MaterializedListManager.MLDependencyType checkDependencies(Id id, Connection c);

    /**
     * Get the number of memberships, taking into account groups, subgroups
     * , and treatment of duplicates.
     *
     *
     * @param ids
     * @param tolerance duplication mode
     * @param options
     * @return number of recipients
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<MaterializedListMemberCount> getNumberOfRecipients(List<Id> ids, DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options) throws KeyNotFoundException, PersistenceException;
}
