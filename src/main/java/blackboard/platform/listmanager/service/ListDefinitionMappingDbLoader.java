package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListDefinitionMapping;

import java.sql.Connection;
import java.util.List;

/**
 * Provides DB access to ListDefinitionMapping objects
 */
public interface ListDefinitionMappingDbLoader extends IdentifiableDbLoader<ListDefinitionMapping>
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "ListDefinitionMappingDbLoader";

  /** The default factory */
  public static final DbLoaderFactory<ListDefinitionMappingDbLoader> Default = 
    DbLoaderFactory.newInstance(ListDefinitionMappingDbLoader.class, TYPE);
  
  /**
   * Loads all ListDefinitionMapping rows associated with the specified DeploymentId
   * @param deploymentId ID of the deployment
   * @return all ListDefinitionMapping objects associated with the specified DeploymentId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id deploymentId) 
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads all ListDefinitionMapping rows associated with the specified DeploymentId
   * @param deploymentId ID of the deployment
   * @param c the Connection object to use
   * @return all ListDefinitionMapping objects associated with the specified DeploymentId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ListDefinitionMapping> loadByDeploymentId(Id deploymentId, Connection c) 
    throws KeyNotFoundException, PersistenceException;

  /**
   * Checks if the specified list definition is mapped to unstarted list deployments
   * 
   * @param listDefId id of the list definition
   * @return true if the specified list definition is mapped to unstarted list deployments, false otherwise
   * @throws PersistenceException
   */
  public boolean hasUnstartedDeployments(Id listDefId) throws PersistenceException;
}
