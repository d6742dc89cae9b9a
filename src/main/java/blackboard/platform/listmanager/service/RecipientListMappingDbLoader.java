/*
 * Declares the database loader for recipient list mappings, reached through the Default factory.
 * Each query takes a deployment id and a connection supplied by the caller, and returns either the
 * recipient lists or the mapping rows for that deployment.
 */
package blackboard.platform.listmanager.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.RecipientListMapping;

import java.sql.Connection;
import java.util.List;

public interface RecipientListMappingDbLoader extends Loader {

  /**
   * Key under which the Default factory registers and resolves this loader.
   */
  static final String TYPE = "RecipientListMappingDbLoader";
  /**
   * Callers get the implementation with Default.getInstance(), as the managers in this package do
   * for their loaders.
   */
  static final DbLoaderFactory<RecipientListMappingDbLoader> Default = DbLoaderFactory.newInstance(RecipientListMappingDbLoader.class, TYPE);

  public List<RecipientList> loadRecipientListsByDeploymentId(Id deploymentId, Connection con)throws KeyNotFoundException, PersistenceException;;
  public List<RecipientListMapping> loadMappingsByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;;
  public List<RecipientListMapping> loadNonAffiliationMappingsByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException;;

}
