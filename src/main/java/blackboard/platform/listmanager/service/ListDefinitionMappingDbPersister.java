/*
 * Declares database persistence for ListDefinitionMapping objects, adding deletion by deployment
 * to the inherited identifiable persister operations; implementations are obtained through the
 * Default factory, keyed by TYPE.
 */
package blackboard.platform.listmanager.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListDefinitionMapping;

import java.sql.Connection;

/**
 * Provides database persistence functionality for ListDefinitionMapping 
 */
public interface ListDefinitionMappingDbPersister extends IdentifiableDbPersister<ListDefinitionMapping>
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "ListDefinitionMappingDbPersister";
  /** The default factory */
  public static final DbPersisterFactory<ListDefinitionMappingDbPersister> Default = 
    DbPersisterFactory.newInstance(ListDefinitionMappingDbPersister.class, TYPE);

  /**
   * Removes the mappings tied to the given deployment, on the caller's connection.
   */
  public void deleteByDeploymentId(Id deploymentId, Connection c) 
    throws KeyNotFoundException, PersistenceException;
  
  /**
   * Narrower than deleteByDeploymentId: targets only the mapping that pairs this deployment with
   * this list definition.
   */
  public void delete(Id deploymentId, Id listDefId, Connection c) 
  throws KeyNotFoundException, PersistenceException;

}
